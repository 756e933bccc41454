/*
 * Drives the contactless (PICC) reader through PiccManager and tracks whether it is open in a
 * static flag. piccDetect opens and configures the reader lazily on its first call. piccRemove
 * waits for the card to be removed and then closes the reader, while piccClose closes it without
 * waiting; after either, the next detect reopens. Detect, APDU exchange, remove and setup print a
 * PiccException and return null, -1 or nothing. The m1 and light calls let PiccException propagate
 * to the caller.
 */
package com.pax.baselib.card;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;
import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;
import com.pax.api.model.PICC_PARA;

public class Picc {
	private static Picc piccService;
	private final static byte PICC_ERR_REMOVE_FAIL = -1;
	private final static byte PICC_RET_OK = 0;
	/**
	 * Starts true so that the first piccDetect performs open and setup. Because it is static,
	 * every caller shares it.
	 */
	private static boolean piccIsClose = true;

	private Picc() {
	}

	public static Picc getInstance() {
		if (null == piccService) {
			piccService = new Picc();
		}
		return piccService;
	}

	public PiccManager.PiccCardInfo piccDetect(byte type) {

		if (piccIsClose) {
			try {
				 PiccManager.getInstance().piccOpen();
				// Fetches a parameter block with ID 0x52 and null input, changes four reserved
				// bytes, and writes the same block back with ID 0x57. The other fields keep the
				// values that were fetched.
				PICC_PARA para = PiccManager.getInstance().piccSetup((byte)0x52, null);
				para.reserved[4] = 1;
				para.reserved[5] = 2;
				para.reserved[6] = 1;
				para.reserved[7] = 2;
				PiccManager.getInstance().piccSetup((byte)0x57, para);
			} catch (PiccException e) {
				// The flag stays true on failure, so the next detect retries open and both setup
				// calls from the start.
				piccIsClose = true;
				e.printStackTrace();
				return null;
			}

			// Cleared only after open and both setup calls have succeeded.
			piccIsClose = false;
		}

		try {
			return PiccManager.getInstance().piccDetect(type);
		} catch (PiccException e) {
			e.printStackTrace();
			return null;
		}
	}

	public APDU_RESP piccIsoCommand(byte mode, APDU_SEND apdu) {
		if (null == apdu) {
			return null;
		}

		APDU_RESP apdu_resp = null;
		try {
			apdu_resp = PiccManager.getInstance().piccIsoCommand(mode, apdu);
		} catch (PiccException e) {
			e.printStackTrace();
			return null;
		}

		return apdu_resp;
	}

	/**
	 * Returns 0 only when both removal and close succeed. A removal failure returns -1 before
	 * close is attempted and leaves the flag unchanged.
	 */
	public byte piccRemove(byte removeMode, byte optionMode) {
		try {
			PiccManager.getInstance().piccRemove(removeMode, optionMode);
		} catch (PiccException e) {
			e.printStackTrace();
			return PICC_ERR_REMOVE_FAIL;
		}
		try {
			PiccManager.getInstance().piccClose();
		} catch (PiccException e) {
			// Close failed, so the reader stays marked open and the next detect will not call
			// piccOpen again.
			piccIsClose = false;
			e.printStackTrace();
			return PICC_ERR_REMOVE_FAIL;
		}
		piccIsClose = true;
		return PICC_RET_OK;
	}

	/**
	 * A failure is only printed, and the flag keeps its previous value.
	 */
	public void piccClose() {
		try {
			PiccManager.getInstance().piccClose();
			piccIsClose = true;
		} catch (PiccException e) {
			e.printStackTrace();
		}
	}

	public void m1Authority(byte sectorNum, byte sectorType, byte[] sectorPwd, byte[] uid) throws PiccException {
		PiccManager.getInstance().m1Authority(sectorNum, sectorType, sectorPwd, uid);
	}

	public byte[] m1ReadBlock(byte blockNum) throws PiccException {
		return PiccManager.getInstance().m1ReadBlock(blockNum);
	}

	public void m1WriteBlock(byte blockNum, byte[] data) throws PiccException {
		PiccManager.getInstance().m1WriteBlock(blockNum, data);
	}

	public void m1Operate(byte blockNum, byte type, byte[] value, byte opType) throws PiccException {
		PiccManager.getInstance().m1Operate(blockNum, type, value, opType);
	}

	public void piccLight(byte lightSelect, byte control) throws PiccException {
		PiccManager.getInstance().piccLight(lightSelect, control);
	}

	public void piccSetup(byte paramID, PICC_PARA setupPara) {
		try {
			PiccManager.getInstance().piccSetup(paramID, setupPara);
		} catch (PiccException e) {
			e.printStackTrace();
		}
	}

	public void piccInitFelica(byte mode, byte time) throws PiccException {
		PiccManager.getInstance().piccInitFelica(mode, time);
	}
}
