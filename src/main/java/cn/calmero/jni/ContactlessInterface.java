package cn.calmero.jni;

public class ContactlessInterface {

	public static int CONTACTLESS_CARD_MODE_AUTO = 0;
	public static int CONTACTLESS_CARD_MODE_TYPE_A = 1;
	public static int CONTACTLESS_CARD_MODE_TYPE_B = 2;
	public static int CONTACTLESS_CARD_MODE_TYPE_C = 3;

	public static int RC500_COMMON_CMD_GET_READER_VERSION = 0x40;
	public static int RC500_COMMON_CMD_RF_CONTROL = 0x38;

	static {
		System.loadLibrary("calmeroPos");
		System.loadLibrary("calmero_contactlesscard");
	}

	/**
	 * Open contactless card device
	 * 
	 * @return 0:SUCCESS; -1:FAILED; -2: Fail to open contactless device; -3:
	 *         Permission denied;-94: invalid module version;-94: Old module
	 *         version;
	 */
	public static native int open();

	/**
	 * Close contactless card device
	 * 
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int close();

	/**
	 * Poll contactless device event
	 * 
	 * @param timeout
	 *            Timeout value;
	 * @param contactlessEvent
	 *            contactless device event;
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int pollEvent(int timeout,
			ContactlessEvent contactlessEvent);

	/**
	 * Cancel Poll contactless device event
	 * 
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int cancelPoll();

	/**
	 * Send firmware back door
	 * 
	 * @param commandID
	 *            Firmware command id;
	 * @param data
	 *            Firmware command binary data;
	 * @param dataLength
	 *            Firmware command length;
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int sendControlCommand(int commandID, byte[] data,
			int dataLength);

	/**
	 * Begin to search card
	 * 
	 * @param cardMode
	 *            Card Mode: auto, type A, type B or type C; options:
	 *            CONTACTLESS_CARD_MODE_AUTO; CONTACTLESS_CARD_MODE_TYPE_A;
	 *            CONTACTLESS_CARD_MODE_TYPE_B; CONTACTLESS_CARD_MODE_TYPE_C;
	 * @param cardType
	 *            Card Standard: e.g. 3 means card complies with ISO14443, 4
	 *            means ISO15693: options 0 (whatever the standard)
	 *            Iso14443BCard = 3, Iso15693Card = 4;
	 * @param timeout
	 *            Timeout value;
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int searchTargetBegin(int cardMode, int cardType,
			int timeout);

	/**
	 * End the card search
	 * 
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int searchTargetEnd();

	/**
	 * Attach to the card with the given UID
	 * 
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int attachTarget(byte[] arryUID);

	/**
	 * Detach from the attached card
	 * 
	 * @return 0:SUCCESS; -1:FAILED;
	 */
	public static native int detachTarget();

	/**
	 * Send a command to the attached card and receive its response
	 */
	public static native int transmit(byte[] command, int commandLength,
			byte[] resposne);

	/**
	 * Read a Mifare block
	 */
	public static native int readMifare(int authKey, int block, byte[] password,
			int passwordLength);

	/**
	 * Write a Mifare block
	 */
	public static native int writeMifare(int authKey, int block,
			byte[] password, int passwordLength);

	/**
	 * Verify the key of a Mifare block
	 */
	public static native int verifyPinMifare(int authKey, int block,
			byte[] blockData, int blockDataLength);

}
