package com.pax.baselib.card;

import com.pax.api.MagManager;

public class MagCard {
	private static MagCard magCard;
	private static boolean magIsClose = true;
	
	private MagCard() {
	}

	public static MagCard getInstance() {
		if (null == magCard)
			magCard = new MagCard();
		return magCard;
	}

	/**
	 * Opens the reader on first use, then returns the swiped card's tracks,
	 * or null if no card has been swiped. Synchronized so that only one
	 * reader operation runs at a time.
	 * 
	 * @throws MagException
	 */
	public synchronized TrackData read() throws MagException {
		// The flag clears only when both open and reset succeed. If either fails, the error is
		// only logged, the swipe check still runs, and the next read tries to open again.
		if (magIsClose) {
			try {
				MagManager.getInstance().magOpen();
				MagManager.getInstance().magReset();
				magIsClose = false;
			} catch (com.pax.api.MagException e) {
				e.printStackTrace();
			}
		}
		try {
			if (MagManager.getInstance().magSwiped()) {
				TrackData track = new TrackData();
				MagManager.TrackInfo info = MagManager.getInstance().magRead();
				if (info.track1 != null)
					track.setTrack1(new String(info.track1));
				// Track 2 is required. This MagException is the baselib one, so the catch below
				// does not wrap it, and the reader is not reset on this path.
				if (info.track2 == null)
					throw new MagException(MagException.MAG_ERR_TRACK2);
				track.setTrack2(new String(info.track2));
				if (info.track3 != null)
					track.setTrack3(new String(info.track3));
				MagManager.getInstance().magReset();
				return track;
			}
		} catch (com.pax.api.MagException e) {
			e.printStackTrace();
			throw new MagException(MagException.MAG_ERR_READ_CARD);
		}
		return null;
	}

	public synchronized void reset() throws MagException {
		try {
			MagManager.getInstance().magReset();
		} catch (com.pax.api.MagException e) {
			e.printStackTrace();
			throw new MagException(MagException.MAG_ERR_RESET);
		}
	}
}
