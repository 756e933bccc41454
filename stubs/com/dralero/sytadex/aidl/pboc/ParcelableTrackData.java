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

    public ParcelableTrackData(String cardNo, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData,
                               String expireDate, String serviceCode, byte[] trackDataEncrypeData) {
        this.cardNo = cardNo;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.expireDate = expireDate;
        this.serviceCode = serviceCode;
        this.trackDataEncrypeData = trackDataEncrypeData;
    }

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
