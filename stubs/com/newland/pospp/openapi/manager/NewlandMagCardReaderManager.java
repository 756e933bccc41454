/*
 * Stand-in for the Newland OpenAPI's NewlandMagCardReaderManager: the magnetic-stripe view of a
 * card reader manager. The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

public class NewlandMagCardReaderManager {
    private final INewlandCardReaderManager cardReaderManager;

    private NewlandMagCardReaderManager(INewlandCardReaderManager cardReaderManager) {
        this.cardReaderManager = cardReaderManager;
    }

    public static NewlandMagCardReaderManager newInstance(INewlandCardReaderManager cardReaderManager) {
        return new NewlandMagCardReaderManager(cardReaderManager);
    }
}
