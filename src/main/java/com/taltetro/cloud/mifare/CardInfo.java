/*
 * Holds one card's account number, expiry date, chip flag, card type and serial bytes, replacing
 * TrackData's card type and serial accessors with local fields; every accessor is synchronized on
 * the instance.
 */
package com.taltetro.cloud.mifare;

import com.pax.baselib.card.TrackData;

public class CardInfo extends TrackData{
    String  pan = "";
    String  expDate = "";
    boolean isIcCard = false;
	byte cardType;
    byte[] serialInfo;

	public synchronized String getPan() {
		return pan;
	}
	public synchronized void setPan(String pan) {
		this.pan = pan;
	}
	public synchronized String getExpDate() {
		return expDate;
	}
	public synchronized void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public synchronized boolean isIcCard() {
		return isIcCard;
	}
	public synchronized void setIcCard(boolean isIcCard) {
		this.isIcCard = isIcCard;
	}
	@Override
	public synchronized byte getCardType() {
		return cardType;
	}
	@Override
	public synchronized void setCardType(byte cardType) {
		this.cardType = cardType;
	}
	@Override
	public synchronized byte[] getSerialInfo() {
		return serialInfo;
	}
	@Override
	public synchronized void setSerialInfo(byte[] serialInfo) {
		// The caller's array is kept, not copied, so later changes to it show through
		// getSerialInfo.
		this.serialInfo = serialInfo;
	}
}
