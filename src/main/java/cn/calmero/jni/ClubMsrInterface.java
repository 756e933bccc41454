package cn.calmero.jni;

public class ClubMsrInterface {
	
	static {
		System.loadLibrary("calmeroPos");
		System.loadLibrary("calmero_club_msr");
	}

	/**
	 * Open the exclusive magnetic card device
	 * @return
	 *  0 : succeeded
	 * -1 : general error
	 * -2 : device is in use
	 * -3 : access denied
	 */
	public static native int open();
	
	/**
	 * Poll for magnetic card events
	 * @param timeout
	 *  If greater than 0, then it indicates the timeout period for the function call, 
	 *  If equal to 0, returns immediately
	 *  If equal to -1, function blocks until card event occurs 
	 * @return
	 *   0 : card event occurs
	 *  -1 : general error
	 *  -2 : time out
	 */
	public static native int poll(int timeout);
	
	/**
	 * Cancel the magnetic card polling function from another thread 
	 * @return
	 *   0 : succeeded
	 *  -1 : general error
	 */
	public static native int cancelPoll();

	/**
	 * Close the magnetic card device
	 * @return
	 *   0 : succeeded
	 *  -1 : general error
	 */
	public static native int close();
	
	/**
	 * Get the data length for a track
	 * @param nTrack the track number
	 * @return the data length
	 */
	public static native int getTrackDataLength(int nTrack);

	/**
	 * Get the data for a track
	 * @param nTrack the track number
	 * @param arryTrackData the data buffer
	 * @param nLength the length of the buffer
	 * @return actual track data length
	 */
	public static native int getTrackData(int nTrack, byte[] arryTrackData, int nLength);

	/**
	 * Get error code for a track
	 * @param nTrack the track number
	 * @return the error code
	 *  0 : no error
	 * -1 : general error	
	 * -2 : can not decode data from source
	 * -3 : parity error
	 * -4 : LRC error
	 */
	public static native int getTrackError(int nTrack);
	
}
