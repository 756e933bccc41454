/*
 * Stand-in for the velrorio cloud POS SDK's EmvTransData: the parameters of one EMV (PBOC)
 * transaction, parcelled by AidlPboc. The app never builds one, so it carries no fields.
 */
package com.velrorio.cloudpos.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvTransData implements Parcelable {

    public static final Parcelable.Creator<EmvTransData> CREATOR = new Parcelable.Creator<EmvTransData>() {
        @Override
        public EmvTransData createFromParcel(Parcel source) {
            return new EmvTransData();
        }

        @Override
        public EmvTransData[] newArray(int size) {
            return new EmvTransData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; the SDK class parcels its fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
