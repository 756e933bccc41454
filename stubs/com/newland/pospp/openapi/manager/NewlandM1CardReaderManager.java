/*
 * Stand-in for the Newland OpenAPI's NewlandM1CardReaderManager: the M1 (Mifare) card view of a
 * card reader manager. The app only obtains it through ServiceManagersHelper and calls nothing on it.
 */
package com.newland.pospp.openapi.manager;

public class NewlandM1CardReaderManager {
    private final INewlandCardReaderManager cardReaderManager;

    private NewlandM1CardReaderManager(INewlandCardReaderManager cardReaderManager) {
        this.cardReaderManager = cardReaderManager;
    }

    public static NewlandM1CardReaderManager newInstance(INewlandCardReaderManager cardReaderManager) {
        return new NewlandM1CardReaderManager(cardReaderManager);
    }
}
