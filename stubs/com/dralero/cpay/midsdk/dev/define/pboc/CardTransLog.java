/*
 * Stand-in for the CPAY mid-SDK's CardTransLog: the application-side form of
 * an IC card trans log record (com.dralero.sytadex.aidl.pboc.CardTransLog), sent
 * in the PBOC broadcast bundle. The device record carries no fields this code
 * reads, so nothing is parcelled.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import android.os.Parcel;
import android.os.Parcelable;

public class CardTransLog implements Parcelable {

    public CardTransLog(com.dralero.sytadex.aidl.pboc.CardTransLog log) {
    }

    private CardTransLog(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CardTransLog> CREATOR = new Creator<CardTransLog>() {
        @Override
        public CardTransLog createFromParcel(Parcel in) {
            return new CardTransLog(in);
        }

        @Override
        public CardTransLog[] newArray(int size) {
            return new CardTransLog[size];
        }
    };
}
