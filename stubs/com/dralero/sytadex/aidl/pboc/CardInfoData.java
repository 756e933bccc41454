/*
 * Stand-in for the Dralero device service's CardInfoData (AIDL parcelable):
 * the card number the EMV kernel asks the application to confirm.
 */
package com.dralero.sytadex.aidl.pboc;

public class CardInfoData {
    private String cardno;

    public String getCardno() {
        return cardno;
    }
}
