/*
 * Stand-in for the CPAY mid-SDK's CardLoadLog: the application-side form of
 * an IC card load (top-up) log record (com.dralero.sytadex.aidl.pboc.CardLoadLog), sent
 * in the PBOC broadcast bundle. The device record carries no fields this code
 * reads, so nothing is parcelled.
 */
package com.dralero.cpay.midsdk.dev.define.pboc;

import android.os.Parcel;
import android.os.Parcelable;

public class CardLoadLog implements Parcelable {

    public CardLoadLog(com.dralero.sytadex.aidl.pboc.CardLoadLog log) {
    }

    private CardLoadLog(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CardLoadLog> CREATOR = new Creator<CardLoadLog>() {
        @Override
        public CardLoadLog createFromParcel(Parcel in) {
            return new CardLoadLog(in);
        }

        @Override
        public CardLoadLog[] newArray(int size) {
            return new CardLoadLog[size];
        }
    };
}
