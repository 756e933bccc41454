/*
 * Callback set for a card read: success with a `CardInfo`, or one of four other outcomes.
 */
package com.dralero.cpay.midsdk.dev.define.cardreader;

public interface CardReaderListener {
	
	void onSuccess(CardInfo info);

	void onFailure();

	void onTimeout();

	void onError(int error, String msg);
	
	void onCanceled();
}
