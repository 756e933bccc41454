/*
 * Holds one contactless event: an ID that starts at -1, a data buffer and the count of used bytes.
 */
package cn.calmero.jni;

public class ContactlessEvent {

	public static int nMaxEventDataLength = 255;
	public byte[] arryEventData;
	public int nEventDataLength;

	public int nEventID;

	public ContactlessEvent() {
		// The size is read at construction, so later changes to nMaxEventDataLength do not resize
		// existing events.
		arryEventData = new byte[nMaxEventDataLength];
		nEventDataLength = 0;
		nEventID = -1;
	}

}
