/*
 * Stand-in for the Dralero device service's ParcelableTrackData (AIDL
 * parcelable): what the card search reports for a swiped magnetic card.
 */
package com.dralero.sytadex.aidl.pboc;

public class ParcelableTrackData {
    private String cardNo;
    private byte[] firstTrackData;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;
    private String expireDate;
    private String serviceCode;
    private byte[] trackDataEncrypeData;

    public String getCardNo() {
        return cardNo;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public byte[] getTrackDataEncrypeData() {
        return trackDataEncrypeData;
    }
}
