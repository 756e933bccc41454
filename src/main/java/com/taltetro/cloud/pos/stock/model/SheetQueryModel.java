/*
 * Carries one stock sheet's query fields (type, amounts, vendor, operator, approver, status, sheet
 * number) as public fields that Android can pass between components inside a Parcel. writeToParcel
 * flattens the eleven strings first, then the long Id, then the three doubles. CREATOR rebuilds an
 * object by reading them back in exactly that order.
 */
package com.taltetro.cloud.pos.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SheetQueryModel implements Parcelable {
    public String CheckType;
    public double Amount;
    public double DiffAmtSale = 0;
    public double DiffAmtCost = 0;
    public String WorkerName;
    public String VendorName;
    public String VendorCode;
    public String Memo;
    public String ApproveDate;
    public long Id;
    public String OperDate;
    public String OperName;
    public String SheetNo;
    public String ApproverName;
    public String Status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel entries carry no names, so this write sequence is the format: adding, removing or
        // reordering a field here without the same change in createFromParcel shifts every later
        // read onto the wrong value.
        dest.writeString(CheckType);
        dest.writeString(WorkerName);
        dest.writeString(VendorName);
        dest.writeString(VendorCode);
        dest.writeString(Memo);
        dest.writeString(ApproveDate);
        dest.writeString(ApproverName);
        dest.writeString(OperDate);
        dest.writeString(OperName);
        dest.writeString(SheetNo);
        dest.writeString(Status);
        dest.writeLong(Id);
        dest.writeDouble(Amount);
        dest.writeDouble(DiffAmtSale);
        dest.writeDouble(DiffAmtCost);
    }

    public static final Parcelable.Creator<SheetQueryModel> CREATOR = new Parcelable.Creator<SheetQueryModel>() {
        @Override
        public SheetQueryModel createFromParcel(Parcel in) {
            // Built through the implicit no-argument constructor and then filled field by field;
            // strings written as null come back as null.
            SheetQueryModel m = new SheetQueryModel();
            m.CheckType = in.readString();
            m.WorkerName = in.readString();
            m.VendorName = in.readString();
            m.VendorCode = in.readString();
            m.Memo = in.readString();
            m.ApproveDate = in.readString();
            m.ApproverName = in.readString();
            m.OperDate = in.readString();
            m.OperName = in.readString();
            m.SheetNo = in.readString();
            m.Status = in.readString();
            m.Id = in.readLong();
            m.Amount = in.readDouble();
            m.DiffAmtSale = in.readDouble();
            m.DiffAmtCost = in.readDouble();
            return m;
        }

        @Override
        public SheetQueryModel[] newArray(int size) {
            // Returns an array of the requested length with every slot null, as the Parcelable
            // contract expects.
            return new SheetQueryModel[size];
        }
    };

}
