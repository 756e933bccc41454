/*
 * Stand-in for the CPAY mid-SDK's CardReaderImpl: the card reader over the
 * device service's EMV kernel (AidlEMVL2). beginReadCard() runs CheckCardTask,
 * whose callbacks come back through the static notify methods and reach the
 * listener via AbsCardReaderDev's handler. Without the device service there is
 * no kernel: reading reports a remote-service error.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.Handler;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.define.AbsCardReaderDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.sytadex.aidl.pboc.AidlEMVL2;

class CardReaderImpl extends AbsCardReaderDev {

    private static CardReaderImpl instance;

    private AidlEMVL2 emvService;

    private CardReaderImpl() {
        super();
    }

    static synchronized CardReaderImpl getInstance(AidlEMVL2 emvService) {
        if (instance == null) {
            instance = new CardReaderImpl();
        }
        instance.emvService = emvService;
        return instance;
    }

    @Override
    public void beginReadCard(EnumReadCardType cardType, long timeout, CardReaderListener listener) {
        this.listener = listener;
        if (emvService == null) {
            remotionException(new RemoteException("no EMV kernel service"));
            return;
        }
        new Thread(new CheckCardTask(this, cardSupport(cardType), timeout)).start();
    }

    @Override
    public void stopReadCard() {
        canceled();
    }

    static AidlEMVL2 getEmvService(CardReaderImpl reader) {
        return reader.emvService;
    }

    static Handler getMessageTarget(CardReaderImpl reader) {
        return reader.handler;
    }

    static void notifyTimeout(CardReaderImpl reader) {
        reader.timeout();
    }

    static void notifySwipeCardFail(CardReaderImpl reader) {
        reader.swipeCardFail();
    }

    static void notifyFindRFCard(CardReaderImpl reader) {
        reader.findRFCard();
    }

    static void notifyFindICCard(CardReaderImpl reader) {
        reader.findIcCard();
    }

    static void notifyError(CardReaderImpl reader, int errorCode) {
        reader.error(errorCode);
    }

    static void notifyCanceled(CardReaderImpl reader) {
        reader.canceled();
    }

    static void handleCheckCardError(CardReaderImpl reader, RemoteException e) {
        reader.remotionException(e);
    }
}
