/*
 * Stand-in for the Landi EPT API's magnetic stripe card reader. There is no Landi device service
 * here: starting or stopping a card search fails with a RequestException, as the real API does when
 * the device service cannot be reached, so no card is ever reported to the listener.
 */
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class MagCardReader {
    private static final String NO_READER = "Landi magnetic card reader is not available";
    private static MagCardReader instance;

    private MagCardReader() {
    }

    public static synchronized MagCardReader getInstance() {
        if (instance == null) {
            instance = new MagCardReader();
        }
        return instance;
    }

    public void searchCard(OnSearchListener listener) throws RequestException {
        throw new RequestException(NO_READER);
    }

    public void stopSearch() throws RequestException {
        throw new RequestException(NO_READER);
    }

    public static abstract class OnSearchListener {
        public abstract void onCardStriped(boolean[] hasTrack, String[] track);

        public abstract void onFail(int code);

        public abstract void onCrash();
    }
}
