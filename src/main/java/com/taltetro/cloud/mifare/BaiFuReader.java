/*
 * Polls a card reader from the pax card library on a background thread and reports each card's
 * account number to a caller-supplied Handler. getKoolReader creates one shared instance, and only
 * when the system parameter isbf is "1"; each later call swaps in the newest Handler.
 * searchTargetBegin starts a loop that calls readCard repeatedly until stop sets isClose and halts
 * the thread.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pax.baselib.card.Card;
import com.pax.baselib.card.MagException;
import com.pax.baselib.card.TrackData;
import com.pax.baselib.sys.Sys;
import com.taltetro.cloud.pos.db.DbSQLite;

public class BaiFuReader {

	private Card readCard;
	private CardInfo cardInfo = null;
	private Thread thread;
	private boolean isClose = false;
	private static BaiFuReader reader;
	private Handler memberQueryHandler;

	private byte swipeFlag = 0;
	
	public BaiFuReader(Context mContext, Handler handle){
		readCard = Card.getInstance();
		this.memberQueryHandler = handle;
	}
	
	public static BaiFuReader getKoolReader(Context pContext, Handler handle){
		if (reader == null){
			String sValue = DbSQLite.GetSysParm("isbf", "0");
		    // Until an instance exists, each call rereads isbf and returns null unless it equals
		    // "1", ignoring case.
		    if (sValue.equalsIgnoreCase("1") == false){return null;}
		    reader = new BaiFuReader(pContext,handle);
		}
		reader.memberQueryHandler = handle;
		return reader;
	}
	
	public void searchTargetBegin() {
		isClose = false;
		thread = new Thread() {
			@Override
			public void run() {
				do{
					System.out.println("----------------------在运行");
					// This is reset to 15 on every pass, so bit 2 is set whenever the IC check
					// below runs.
					swipeFlag = 15;
					try {
						TrackData trackData = readCard.readCard(swipeFlag);
						System.out.println("------------------读到卡");
						if(trackData != null) {
							cardInfo = new CardInfo();
							cardInfo.setEntryMode(trackData.getEntryMode());
							cardInfo.setTrack1(trackData.getTrack1());
							cardInfo.setTrack2(trackData.getTrack2());
							cardInfo.setTrack3(trackData.getTrack3());
							cardInfo.setCardType(trackData.getCardType());
						    cardInfo.setSerialInfo(trackData.getSerialInfo());
						    String pan = CardUtils.getPan(trackData.getTrack2());
						    if(pan != null) {
						    	cardInfo.setPan(pan);
						    }
						    String expDate = CardUtils.getExpDate(trackData.getTrack2());
						    if(expDate != null) {
						    	cardInfo.setExpDate(expDate);
						    }
						    boolean isIcCard = CardUtils.isIcCard(trackData.getTrack2());
						    cardInfo.setIcCard(isIcCard);
						    // Because bit 2 is always set here, an IC card sends no message, and
						    // the loop goes straight to the next read.
						    if(cardInfo.isIcCard() && (swipeFlag & 2) != 0) {
						    	swipeFlag = 0; 
						    	//only IC
						    	swipeFlag |= 2;
						        System.out.println("------------------卡sa");
						    	continue;
						    }
	                        // Sends what = 111 with the PAN as obj; pan is null when CardUtils
	                        // finds none in track 2.
	                        Message msg = memberQueryHandler.obtainMessage();
	                        msg.what = 111;
	                        msg.obj = pan;
	                        memberQueryHandler.sendMessage(msg);
	                        continue;
						}
					}catch (MagException e) {
						e.printStackTrace();	
						try{
							if (e.getExceptionCode() == -262149 || 
								e.getExceptionCode() == -262148 ){
							}else if (e.getExceptionCode() == -262152){
							}
							else{
							}
							// Every MagException ends in an error beep whatever its code, and the
							// loop then retries.
							Sys.beepErr();
						}catch (Exception e1) {
							e1.printStackTrace();
						}	
					}
				}while (!isClose);
			}
		};

		thread.start();
	}

	public void stop() {
		// The loop tests isClose only between reads, so interrupt and stop are what end the thread
		// itself.
		isClose = true;
		if (thread != null) {
			try {
				thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				thread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}
}
