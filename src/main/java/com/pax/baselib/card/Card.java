/*
 * Polls the requested card entry methods in turn (magnetic swipe, ICC insertion, then contactless)
 * until one detects a card or stopReadCard is called from another thread. It returns a TrackData
 * tagged with the entry mode. A single lazily created instance holds the stop flag and the lock
 * that guards each polling pass.
 */
package com.pax.baselib.card;

import android.os.SystemClock;

import com.pax.api.PiccManager;

public class Card {
	/**
	 * Bit flags that readCard's entry argument may combine with OR, e.g. 0x01 | 0x04 polls swipe
	 * and contactless only.
	 */
	public static final byte ENTRY_SWIPE = 0x01;
	public static final byte ENTRY_INSERT = 0x02;
	public static final byte ENTRY_CLSS = 0x04;
	public static final byte ENTRY_MANUAL = 0x08;

	private static final byte SLOT_ICC = 0;
	private static final byte SLOT_PICC = 1;

	private static Card card;
	private boolean stopCard = false;
	private Object lock;

	private Card() {
		stopCard = false;
		lock = new Object();
	}

	public static Card getInstance() {
		if (null == card)
			card = new Card();
		return card;
	}

	public void stopReadCard() {
		synchronized (lock) {
			stopCard = true;
		}
	}

	public TrackData readCard(byte entry) throws MagException {

		// Clearing the flag here discards any stop requested before this call.
		stopCard = false;
		TrackData trackData = new TrackData();
		MagCard mag = MagCard.getInstance();
		Icc icc = Icc.getInstance();
		Picc picc = Picc.getInstance();
		mag.reset();
		while (!stopCard) {
			synchronized (lock) {
				if ((entry & ENTRY_SWIPE) == ENTRY_SWIPE) {
					trackData = mag.read();
					if (null != trackData) {
						trackData.setEntryMode(ENTRY_SWIPE);
						return trackData;
					}
				}
				if ((entry & ENTRY_INSERT) == ENTRY_INSERT && icc.detect(SLOT_ICC)) {
					trackData = new TrackData();
					trackData.setEntryMode(ENTRY_INSERT);
					return trackData;
				}
				if ((entry & ENTRY_CLSS) == ENTRY_CLSS) {
					PiccManager.PiccCardInfo info = picc.piccDetect(SLOT_PICC);
					if (null != info) {
						trackData = new TrackData();
						trackData.setCardType(info.CardType);
						trackData.setSerialInfo(info.SerialInfo);
						trackData.setEntryMode(ENTRY_CLSS);
						return trackData;
					}
				}
			}
			// The pause happens outside the lock, so stopReadCard can take it and set the flag
			// between passes.
			SystemClock.sleep(100);
		}
		// Reached only after a stop request; null tells callers the read was cancelled.
		return null;
	}
}
