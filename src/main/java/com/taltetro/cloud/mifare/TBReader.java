/*
 * Drives a card reader through SissTBox for a UI and reports each outcome as a message to the
 * Handler given to the constructor. generateCard, recycleCard and readCard first set the shared
 * mode field. For writes they also set writeCardCodeDataBuffer. They then queue one Runnable on a
 * single-thread executor. That Runnable picks a password, checks it against the card, and then
 * writes or reads according to the mode. Generate and recycle also start a five-second timeout
 * thread. Separately, startTBoxICCardReader opens a serial port and polls it in a loop until
 * stop() clears loop.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.print.SerialPort;
import com.taltetro.cloud.pos.print.SissTBox;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.DaleSharedPreferenceUtil;
import com.taltetro.cloud.pos.util.ExtFunc;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TBReader {
	private static final String DEV_URI = "";
	private static final String TAG = "TBReader";
	private static final Object _lock = new Object();
	/**
	 * Created by startTBoxICCardReader and used by its polling thread.
	 */
	SerialPort serialPort;
	private Thread tboxICCardReadThread;
	/**
	 * Bytes written to the card by the GENERATE and RECYCLE branches. generateCard or recycleCard
	 * sets it before the task is queued.
	 */
	private byte[] writeCardCodeDataBuffer;
	private Context mContext;
	private Handler memberQueryHandler;
	private Thread reThread;
	private Thread genThread;

	/**
	 * In this class only CMD_CICARD is used, as the command word of the polling frame.
	 */
	public interface ReaderCmd {

		public static final byte FIND_CARD_CMD = (byte)0x80;
		public static final byte READ_CARD_CMD = (byte)0x81;
		public static final byte WRITE_CARD_CMD = (byte)0x82;
		public static final byte MODIFY_PASS_WORD_CMD = (byte)0x83;
		public static final byte CHECK_PASS_WORD_CMD = (byte)0x84;

		public static final byte CMD_CICARD = (byte)0xB0;

	}

	/**
	 * Each value serves both as the task's mode and as the what of messages sent to
	 * memberQueryHandler, so a result or timeout message carries the mode it came from.
	 */
	protected interface WhatTBoxRFCardReaderDo {
		public static final int WRITE = 1 ;
		public static final int GENERATE = 2 ;
		public static final int RECYCLE = 3 ;
		public static final int READ = 256 ;
		public static final int ERROR_MSG = 4 ;
		public static final int WAIT = 5;
	}

	/**
	 * Set on the UI thread, read by the executor task and reset to READ by the timeout runnable.
	 * It starts as READ.
	 */
	private int  whatTBoxRFCardReaderDo = WhatTBoxRFCardReaderDo.READ;
	public final static int  FIND_CARD = 1001;

	/**
	 * Keeps the IC polling loop going. startTBoxICCardReader sets it to true and stop() sets it to
	 * false.
	 */
	public boolean loop = true;
	/**
	 * Set to false when a generate or recycle starts. The timeout runnable reports only while it
	 * is still false.
	 */
	public boolean isClose = false;

	public TBReader(Context context, Handler memberQueryHandler) {
		this.mContext = context;
		this.memberQueryHandler = memberQueryHandler;
	}
	/**
	 * Has one worker thread, so repeated startTBoxRFCardReader calls queue runs of the same task
	 * one after another rather than in parallel.
	 */
	ExecutorService ThreadpoolService = Executors.newSingleThreadExecutor();
	/**
	 * Used as a Runnable: the executor calls run() on its own worker thread instead of this Thread
	 * being started.
	 */
	private Thread tboxRFCardReadThread = new Thread(new Runnable() {
		public synchronized void run() {
			byte[] defaultPassWord = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
			byte[] effectivePassWord;

			// configured password is 12 hex digits; otherwise the factory default is used
			String RFRWPASS = new CloudUtil(mContext).GetUserData("RFRWPASS");
			// Example: "A1B2C3D4E5F6" becomes {0xA1,0xB2,0xC3,0xD4,0xE5,0xF6}. A 12-character
			// value that is not hex makes parseInt throw NumberFormatException, which ends the
			// task.
			if(!TextUtils.isEmpty(RFRWPASS) && RFRWPASS.length() == 12){
				effectivePassWord = new byte[6];
				int  m = 0;
				for(int i =0 ; i < 6 ; i ++)
				{
					// m advances by two inside the substring call, so each pass parses the next
					// pair of digits: 0-2, 2-4, up to 10-12.
					effectivePassWord[i] = (byte)(Integer.parseInt(RFRWPASS.substring(m, (m = m + 2)), 16));
				}
			}else{
				effectivePassWord = defaultPassWord;
			}

			// When no card is found, the task ends with no beep and no message.
			if(!SissTBox.findSupportedCard())
				return;

			// a new card still carries the factory default password
			if(!SissTBox.checkNewPassWord((whatTBoxRFCardReaderDo == WhatTBoxRFCardReaderDo.GENERATE) ? defaultPassWord : effectivePassWord)){
				// A mismatch reports ERROR_MSG and beeps in every mode, READ included.
				memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(WhatTBoxRFCardReaderDo.ERROR_MSG,""));
				SissTBox.BeepError();
				return;
			}
			boolean isSuccess;
			switch (whatTBoxRFCardReaderDo) {
			case WhatTBoxRFCardReaderDo.RECYCLE:
				System.out.println("__________________________________qing卡");
				// Sets the card password back to the default, then writes the empty buffer from
				// recycleCard. The write runs only if the password change succeeded.
				isSuccess = SissTBox.modifyPassWord(defaultPassWord);
				if(isSuccess){
					isSuccess = SissTBox.writeSupportedCard(writeCardCodeDataBuffer);
				}
				if (isSuccess) {
					SissTBox.Beep();
				} else {
					SissTBox.BeepError();
				}
				// RECYCLE is sent on both success and failure; only the text tells them apart.
				memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(WhatTBoxRFCardReaderDo.RECYCLE,
						isSuccess ? "【恢复出厂设置】成功！" : ""));
				break;
			case WhatTBoxRFCardReaderDo.GENERATE:

				System.out.println("");
				// Replaces the default password with the configured one, then writes the code
				// data. A failure is reported as ERROR_MSG rather than GENERATE.
				isSuccess = SissTBox.modifyPassWord(effectivePassWord);
				if(isSuccess){
					isSuccess = SissTBox.writeSupportedCard(writeCardCodeDataBuffer);
				}
				if (isSuccess) {
					SissTBox.Beep();
				} else {
					SissTBox.BeepError();
				}
				memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(
						isSuccess ? WhatTBoxRFCardReaderDo.GENERATE : WhatTBoxRFCardReaderDo.ERROR_MSG,
						isSuccess ? "【发卡】成功！" : ""));
				break;
			case WhatTBoxRFCardReaderDo.READ:
				System.out.println("");
				// Tries readNewSupportedCard first and falls back to readSupportedCard on null or
				// empty. If both give nothing, there is no beep and no message.
				String cardNo = SissTBox.readNewSupportedCard();
				if(TextUtils.isEmpty(cardNo)){
					cardNo = SissTBox.readSupportedCard();
				}
				if(cardNo!=null&&!cardNo.equalsIgnoreCase("")){
					SissTBox.Beep();
					memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(WhatTBoxRFCardReaderDo.READ, cardNo));
				}
				break;
			default:
				break;
			}
		}
	});

	/**
	 * The queued run uses whatever mode whatTBoxRFCardReaderDo holds when it starts, not when it
	 * was queued.
	 */
	public void startTBoxRFCardReader() {
		this.ThreadpoolService.execute(tboxRFCardReadThread);
		ExtFunc.d(TAG, "tboxRFCardReadThread started!");
	}
	/**
	 * Starts a read only when the stored cardtpye preference is empty or missing.
	 */
	public void readCard() {
		DaleSharedPreferenceUtil util = new DaleSharedPreferenceUtil(mContext);
		if("".equals(util.getShare().getString("cardtpye", ""))){
			whatTBoxRFCardReaderDo = WhatTBoxRFCardReaderDo.READ;
			startTBoxRFCardReader();
		}else if("".equals(util.getShare().getString("cardtpye", ""))){
			memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(WhatTBoxRFCardReaderDo.ERROR_MSG,
					""));
		}
	}

	/**
	 * Rejects empty codeData with an alert. Otherwise it asks for confirmation, and on OK shows a
	 * progress bar, starts the timeout thread and queues the task in GENERATE mode.
	 */
	public void generateCard(final String codeData) {
		isClose = false;
		if(TextUtils.isEmpty(codeData)){
			ShowAlertMessage.ShowAlertDialog(mContext, R.string.tip_new_member_card_no_error,3,false);
			return;
		}
		ShowAlertMessage.showOkeyDialog(mContext, R.string.tip_new_member_card, 2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ProgressBarUtil.showBar(mContext, R.string.tip_new_member_card_state_msg);

				try {
					genThread = new Thread(able);
					genThread.start();
					// The buffer and mode are set before the task is queued, so the run sees both.
					writeCardCodeDataBuffer = codeData.getBytes("UTF-8");
					whatTBoxRFCardReaderDo = WhatTBoxRFCardReaderDo.GENERATE;
					startTBoxRFCardReader();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		},false);
	}
	/**
	 * Same flow as generateCard but in RECYCLE mode with an empty write buffer, and with no input
	 * check.
	 */
	public void recycleCard() {
		isClose = false;
		ShowAlertMessage.showOkeyDialog(mContext, R.string.tip_recycle_member_card_msg,
				2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reThread = new Thread(able);
				reThread.start();
				ProgressBarUtil.showBar(mContext, R.string.tip_recycle_member_card_state_msg);
				try {
					writeCardCodeDataBuffer = "".getBytes("UTF-8");
					whatTBoxRFCardReaderDo = WhatTBoxRFCardReaderDo.RECYCLE;
					startTBoxRFCardReader();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		},false);
	}

	/**
	 * Starts nothing if the SissTBox open call fails or the 9600-baud serial port cannot be
	 * created.
	 */
	public void startTBoxICCardReader() {
		if (!SissTBox.openTBoxCICardReader()) {
			return;
		}

		try {
			serialPort = new SerialPort(new File(DEV_URI), 9600, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		loop = true;

		// Each pass sends a CMD_CICARD frame and does one blocking read of up to 64 bytes. The
		// loop flag is checked only after that read returns.
		tboxICCardReadThread = new Thread(new Runnable() {

			public synchronized void run() {


				byte[] outBuffer;
				byte[] find_card_response;

				do {
					outBuffer = new byte[64];
					find_card_response = packDataToCommand(

							ReaderCmd.CMD_CICARD,
							outBuffer,
							null);

					try {
						serialPort.getOutputStream().write(find_card_response);

					} catch (IOException e) {
						e.printStackTrace();
					}


					Arrays.fill(outBuffer, (byte) 0x00);
					int lent = 0;
					try {
						lent = serialPort.getInputStream().read(outBuffer);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// If fewer than two bytes arrive, including -1 at end of stream, the first two
					// bytes are set to spaces before the header test.
					if (lent < 2) {
						outBuffer[0] = ' ';
						outBuffer[1] = ' ';
					}
					byte flag[] = new byte[] { outBuffer[0], outBuffer[1], };

					try {
						// On a header match, the whole 64-byte buffer is decoded as UTF-8 and the
						// card number taken from it is sent as a READ message.
						if (new String(flag, "utf-8").equals("")) {

							String uid = new String(outBuffer, "utf-8");
							String cardNo = SissTBox.tBoxCICardReader.getCICardFromString(uid);
							memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(WhatTBoxRFCardReaderDo.READ,cardNo));

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}while(loop);
			}
		});
		tboxICCardReadThread.start();

	}

	/**
	 * Clears loop first so polling ends after the current read. Each interrupt and stop call has
	 * its own try, so one that throws does not skip the rest. Only the IC thread reference is
	 * cleared, so a later start builds a new one.
	 */
	public void stop() {
		loop = false;
		if (tboxRFCardReadThread != null) {
			try {
				tboxRFCardReadThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				tboxRFCardReadThread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (tboxICCardReadThread != null) {
			try {
				tboxICCardReadThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				tboxICCardReadThread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tboxICCardReadThread = null;

		}
	}

	/**
	 * Frame layout: 0x1B 0x10, the command word, 0x00, a length byte equal to data length + 5, the
	 * data from index 5, then a big-endian checksum at index length and length+1. The buffer
	 * passed in is cleared, filled and returned, and callers send all of it.
	 */
	private byte[] packDataToCommand(byte cmd_word, byte[] cmd_buffer,
			byte[] cmd_data) {

		int dataLength = (cmd_data == null) ? 0 : cmd_data.length;
		if (cmd_buffer == null) {
			cmd_buffer = new byte[dataLength + 64];
		}
		Arrays.fill(cmd_buffer, (byte) 0);
		int arrayLength = dataLength + 5;
		int indexFrontByte = 2;
		cmd_buffer[0] = 0x1B;
		cmd_buffer[1] = 0x10;
		cmd_buffer[indexFrontByte] = cmd_word;
		cmd_buffer[indexFrontByte + 1] = 0x00;
		cmd_buffer[indexFrontByte + 2] = (byte) arrayLength;

		if(dataLength==0){
			cmd_buffer[5] = 0;
		}else{
			for (int i = 0; i < dataLength; i++) {
				cmd_buffer[i + indexFrontByte + 3] = cmd_data[i];
			}
		}


		// The checksum sums the whole cleared buffer, so only header and data count, and only its
		// low 16 bits are kept. Example with no data: 27+16+176+0+5 = 224, stored as 0x00,0xE0.
		int noCodeValue = getCheckCode(cmd_buffer);
		cmd_buffer[arrayLength] = (byte) ((0xFF00 & noCodeValue) >> 8);
		cmd_buffer[arrayLength + 1] = (byte) (0x00FF & noCodeValue);
		return cmd_buffer;
	}

	/**
	 * Adds each byte as an unsigned value, so -1 counts as 255.
	 */
	private int getCheckCode(byte[] cmd_buffer) {
		int checkCode = 0;
		int noCodeLength = cmd_buffer.length;
		for (int i = 0; i < noCodeLength; i++) {
			int val = cmd_buffer[i];
			if (val < 0) {
				val += 256;
			}
			checkCode += val;
		}
		return checkCode;
	}

	/**
	 * Sleeps five times for one second; an interrupt is only printed and shortens the wait. Then,
	 * unless isClose is set, it posts the current mode with its timeout text and switches the mode
	 * back to READ.
	 */
	private Runnable able = new Runnable() {

		@Override
		public void run() {
			for (int i = 0; i < 5; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!isClose) {
				memberQueryHandler.sendMessage(memberQueryHandler.obtainMessage(whatTBoxRFCardReaderDo,
						"已超时,请重新操作"));
				whatTBoxRFCardReaderDo = WhatTBoxRFCardReaderDo.READ;
			}
		}
	} ;

}
