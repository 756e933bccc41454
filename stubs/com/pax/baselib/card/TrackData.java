/*
 * Stand-in for the PAX base library's TrackData: what Card.readCard() found -
 * the entry mode (swipe / insert / contactless), the magnetic tracks, and for
 * contactless cards the card type and serial number.
 */
package com.pax.baselib.card;

public class TrackData {
    private byte entryMode;
    private String track1;
    private String track2;
    private String track3;
    private byte cardType;
    private byte[] serialInfo;

    public byte getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(byte entryMode) {
        this.entryMode = entryMode;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    public void setSerialInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }
}
