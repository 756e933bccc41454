/*
 * Wraps the contact-card (ICC) manager calls for card slots. Each IccException is printed and
 * turned into a null or false result instead of being thrown. init closes every other slot flagged
 * in the shared static iccIsOpen table before powering up the requested one. isoCommand and detect
 * pass the slot straight through to the manager.
 */
package com.pax.baselib.card;

import com.pax.api.IccException;
import com.pax.api.IccManager;
import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;

public class Icc {

	private static Icc icc;
	/**
	 * Indexed by the low three bits of a slot number. init clears the entry of each slot it
	 * closes, and its loop never looks at entry 0.
	 */
	public static boolean iccIsOpen[] = new boolean[8];
	private final byte NONAUTOMATIC_SEND = 0;
	private final byte AUTOMATIC_SEND = 1;

	public Icc() {
	}

	public static Icc getInstance() {
		if (null == icc)
			icc = new Icc();
		return icc;
	}

	public byte[] init(byte slot) {
		byte[] atr = null;
		// Keeps only bits 0-2, so slot 0x09 maps to index 1 and counts as the same entry as slot
		// 1.
		byte slotIndex = (byte) (slot & 0x07);
		for (byte i = 1; i < iccIsOpen.length; i++) {
			if (iccIsOpen[i] && i != slotIndex) {
				try {
					IccManager.getInstance().iccClose(i);
				} catch (IccException e) {
					e.printStackTrace();
					return null;
				}
				iccIsOpen[i] = false;
			}
		}

		try {
			atr = IccManager.getInstance().iccInit(slot);
		} catch (IccException e) {
			e.printStackTrace();
			return null;
		}
		return atr;
	}

	public APDU_RESP isoCommand(byte slot, byte autosend, APDU_SEND apdu) {
		if(null==apdu)
			return null;

		APDU_RESP resp = null;
		// Any other autosend value skips the auto-response call and leaves the slot in whatever
		// mode it already has.
		if (AUTOMATIC_SEND == autosend || NONAUTOMATIC_SEND == autosend) {
			try {
				IccManager.getInstance().iccAutoResp(slot, autosend);
			} catch (IccException e) {
				e.printStackTrace();
				return null;
			}
		}
		try {
			resp = IccManager.getInstance().iccIsoCommand(slot, apdu);
		} catch (IccException e) {
			e.printStackTrace();
			return null;
		}
		return resp;
	}

	public boolean detect(byte slot) {
		try {
			return IccManager.getInstance().iccDetect(slot);
		} catch (IccException e) {
			e.printStackTrace();
			return false;
		}
	}
}
