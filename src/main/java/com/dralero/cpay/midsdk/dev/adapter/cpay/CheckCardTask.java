/*
 * Starts a card search on the EMV service after a short pause and turns each listener callback
 * into a notification on the owning CardReaderImpl. Magnetic-stripe data is the exception: it is
 * copied into a CardInfo and sent as a message from here. A RemoteException thrown while starting
 * the search goes to CardReaderImpl's error handler. Callbacks arrive later, outside this method's
 * try block.
 */
package com.dralero.cpay.midsdk.dev.adapter.cpay;

import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.BaseInterface;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.sytadex.aidl.pboc.AidlCheckCardListener;
import com.dralero.sytadex.aidl.pboc.ParcelableTrackData;

/**
 * 该线程，延时一定时间后开启寻卡操作。
 */
class CheckCardTask implements Runnable {
	final CardReaderImpl cardReader;
	/**
	 * Read by index 0, 1 and 2 and passed in that order as checkCard's three boolean switches, so
	 * the array needs at least three elements.
	 */
	final Boolean[] supports;
	final long timeout;

	CheckCardTask(CardReaderImpl cardReader, Boolean[] supports, long timeout) {
		this.cardReader = cardReader;
		this.supports = supports;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try {
			try {
				// The search starts 200 ms after run begins; an interrupt only prints the stack
				// trace and the search is still started.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The long timeout is narrowed to int for the remote call.
			CardReaderImpl.getEmvService(cardReader).checkCard(supports[0], supports[1], supports[2], (int) timeout,
					new AidlCheckCardListener.Stub() {

						@Override
						public void onTimeout() throws RemoteException {
							CardReaderImpl.notifyTimeout(cardReader);
						}

						@Override
						public void onSwipeCardFail() throws RemoteException {
							CardReaderImpl.notifySwipeCardFail(cardReader);
						}

						@Override
						public void onFindRFCard() throws RemoteException {
							CardReaderImpl.notifyFindRFCard(cardReader);
						}

						@Override
						public void onFindMagCard(ParcelableTrackData trackData) throws RemoteException {
							// Every '=' separator in the three tracks becomes 'D', so a track
							// "6222...=2512..." is passed on as "6222...D2512...". The encrypted
							// track bytes are stored as a hex string.
							CardInfo magCardInfo = new CardInfo(EnumCardType.MAG_CARD);
							magCardInfo.setCardNo(trackData.getCardNo());
							magCardInfo.setTrack1(new String(trackData.getFirstTrackData()).replace("=", "D"));
							magCardInfo.setTrack2(new String(trackData.getSecondTrackData()).replace("=", "D"));
							magCardInfo.setTrack3(new String(trackData.getThirdTrackData()).replace("=", "D"));
							magCardInfo.setExpDate(trackData.getExpireDate());
							magCardInfo.setServiceCode(trackData.getServiceCode());
							magCardInfo.setFormatTrackData(HexUtils.bytesToHexString(trackData.getTrackDataEncrypeData()));

							BaseInterface.logger.verbose(ICardReaderDev.TAG, "检测到磁条卡");
							// Delivered to the reader's message target with what = 256 and the
							// CardInfo under "KEY_CARD_INFO".
							MessageSender.sendMessage(CardReaderImpl.getMessageTarget(cardReader),
									256, "KEY_CARD_INFO", magCardInfo);
						}

						@Override
						public void onFindICCard() throws RemoteException {
							CardReaderImpl.notifyFindICCard(cardReader);
						}

						@Override
						public void onError(int errorCode) throws RemoteException {
							CardReaderImpl.notifyError(cardReader, errorCode);
						}

						@Override
						public void onCanceled() throws RemoteException {
							CardReaderImpl.notifyCanceled(cardReader);
						}
					});
		} catch (RemoteException e) {
			CardReaderImpl.handleCheckCardError(cardReader, e);
		}
	}
}
