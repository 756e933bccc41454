/*
 * Holds the result of one card read as a mutable, serializable bean. The card type is fixed at
 * construction; every other field is filled through setters by whatever performs the read. It is
 * the type `CardReaderListener.onSuccess` receives.
 */
package com.dralero.cpay.midsdk.dev.define.cardreader;

import java.io.Serializable;

/**
 * @Title: CardInfo
 * 读卡信息
 */
public class CardInfo implements Serializable {
	/**卡号*/
	private String cardNo;
	/**卡类型*/
	private EnumCardType cardType;
	/*一磁道数据*/
	private String track1;
	/*二磁道数据*/
	private String track2;
	/*三磁道数据*/
	private String track3;
	/*卡有效期*/
	private String expDate;
	/*服务码*/
	private String serviceCode;
	/**格式化后的磁道数据*/
	private String formatTrackData;

	/**
	 * Only the card type is set here. Card number, the three tracks, expiry date, service code and
	 * formatted track data stay null until their setters run, so code reading a fresh instance
	 * must allow for null.
	 */
	public CardInfo(EnumCardType cardType) {
		this.cardType = cardType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public EnumCardType getCardType() {
		return cardType;
	}

	public String getExpDate() {
		return expDate;
	}

	public String getFormatTrackData() {
		return formatTrackData;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getTrack2() {
		return track2;
	}

	public String getTrack1() {
		return track1;
	}

	public String getTrack3() {
		return track3;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardType(EnumCardType cardType) {
		this.cardType = cardType;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public void setFormatTrackData(String formatTrackData) {
		this.formatTrackData = formatTrackData;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	@Override
	public String toString() {
		// Concatenates every field as it stands, so any field never set prints as the text null.
		return "CardInfo{" +
				"cardNo='" + cardNo + '\'' +
				", cardType=" + cardType +
				", track1='" + track1 + '\'' +
				", track2='" + track2 + '\'' +
				", track3='" + track3 + '\'' +
				", expDate='" + expDate + '\'' +
				", serviceCode='" + serviceCode + '\'' +
				", formatTrackData='" + formatTrackData + '\'' +
				'}';
	}
}
