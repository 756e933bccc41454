/*
 * Sends printer output to a serial device. The constructors choose a device path and a baud rate.
 * When a control device node exists, they switch printer output and use fixed values. Otherwise
 * they take a 1-based entry from the list of serial devices found, using an argument or a stored
 * setting. Each print method opens the port, checks that both the port and its stream exist, runs
 * the base-class printing and closes the port in a finally block. SendData writes to that stream,
 * either whole or byte by byte with line wrapping.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.util.Log;

import com.ctrl.gpio.Ioctl;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.BillInfo;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.db.PayFlow;
import com.taltetro.cloud.pos.db.SaleFlow;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.posmain.model.MemberInfo;
import com.taltetro.cloud.pos.util.ExtFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortPrinter extends PrintFunc {

	private String mPortPath = "";

	private SerialPort mSerialPort;

	private int mBaudrate = 9600;

	private FileOutputStream mOut;
	private final String ctrl_gpio_path = "/dev/ctrl_gpio";
	private boolean isConnected = false;

	/**
	 * serialPort is 1-based: with three devices found, 2 selects allDevices[1], while 0 or 4 keeps
	 * the fallback path. baudrate is used only when the control node is absent.
	 */
	public SerialPortPrinter(Context ctx, int serialPort, int baudrate) {
		super(ctx);
		if (new File("/dev/ctrl_gpio").exists()) {
			Log.d("捷宝POS切换打印输出", String.valueOf(Ioctl.convertPrinter()));
			mPortPath = "/dev/ttyS3";
			mBaudrate = 115200;
		} else {
			// 端口或波特率未配置时使用默认的
			mBaudrate = baudrate;
			// Fallback path, kept when no device matches the index or the device lookup throws.
			mPortPath = "/dev/ttys123456";
			try {
				// 打印缓冲区设置为0x10（给打印机设定固件）
				DbSQLite.SetSysParm("PrintHeadCom",
						"10,27,33,16,d,10,27,33,0");

				SerialPortFinder serialPortFinder = new SerialPortFinder();
				String[] allDevices = serialPortFinder.getAllDevices();
				int pathCount = allDevices.length;
				if (pathCount > 0) {
					if (serialPort > 0 && serialPort <= pathCount) {
						mPortPath = allDevices[serialPort - 1];
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the index from setting SerialPort (default 6) and the baud rate from PrinterBaudrate
	 * (default 9600). A non-numeric index or a failed lookup ends in the catch, which sets the
	 * placeholder path.
	 */
	public SerialPortPrinter(Context ctx) {
		super(ctx);
		if (new File("/dev/ctrl_gpio").exists()) {
			Log.d("捷宝POS切换打印输出", String.valueOf(Ioctl.convertPrinter()));
			mPortPath = "/dev/ttyS3";
			mBaudrate = 115200;
		} else {
			// 端口或波特率未配置时使用默认的
			try {
				// 打印缓冲区设置为0x10（给打印机设定固件）
				DbSQLite.SetSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

				int serialPort = Integer.parseInt(DbSQLite.GetSysParm(
						"SerialPort", "6"));
				SerialPortFinder serialPortFinder = new SerialPortFinder();
				String[] allDevices = serialPortFinder.getAllDevices();
				if (allDevices.length > 0
						&& serialPort > 0
						&& serialPort <= allDevices.length) {
					mPortPath = allDevices[serialPort - 1];
				} else {
					mPortPath = "/dev/ttySNONE";
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mPortPath = "/dev/ttySNONE";
			}
			// Read outside the try, so the baud rate is set even when the path lookup failed.
			mBaudrate = ExtFunc.ParseInt(DbSQLite.GetSysParm("PrinterBaudrate",
					"9600"));
		}
	}

	@Override
	protected void SendData(byte[] sendBytes) {

		// Errors are logged and not rethrown, so printing carries on with the next send.
		if (SissTBox.isTBox()) {
			new_print_String(sendBytes);
		} else {
			try {
				mOut.write(sendBytes);
				mOut.flush();
				// PrintDelay paces consecutive writes after each flush.
				if (PrintDelay > 0) {
					Thread.sleep(PrintDelay);
				}
			} catch (Exception e) {
				Log.e("发送打印数据异常", e.getMessage(), e);
			}
		}
	}

	protected void new_print_String(byte[] buffer_data) {

		try {

			int counter = 0;
			byte buf[] = { '\n' };

			// Wrap width in bytes comes from setting xp_prt_len, default 40.
			int xp_prt_len = ExtFunc.ParseInt(DbSQLite.GetSysParm(
					"xp_prt_len", "40"));
			for (int i = 0; i < buffer_data.length; i++) {
				// 打印机忙时等待后重试当前字节
				if (mSerialPort.IOCTLVIB(0x33) == 0) {
					// With width 40, the counter reaches 40 after 40 non-newline bytes. Before the
					// 41st byte a newline is inserted, unless that byte or the next one is already
					// a newline, so an existing break is not doubled.
					if (counter >= xp_prt_len) {
						counter = 0;
						if (buffer_data[i] != '\n'
								&& (i + 1 >= buffer_data.length || buffer_data[i + 1] != '\n')) {
							mOut.write(buf);
						}
					}
					mOut.write(buffer_data[i]);
					// A newline resets the count, so the width is measured per printed line.
					counter = (buffer_data[i] == '\n') ? 0 : counter + 1;

				} else {
					loop(80);
					// The decrement makes the loop revisit the same byte after the 80 ms wait,
					// until the status call returns 0.
					i--;
				}
			}
		} catch (IOException e) {
		}
	}

	/**
	 * An interruption is logged and swallowed, so the caller's retry loop continues.
	 */
	public void loop(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void PrintBill(BillInfo billInfo,
			ArrayList<SaleFlow> listSaleFlow, ArrayList<PayFlow> listPayFlow)
			throws Exception {
		try {
			// SendData writes to mOut, so the port and stream are opened before the base printing
			// runs.
			mSerialPort = new SerialPort(new File(mPortPath), mBaudrate, 0);
			mOut = mSerialPort.getOutputStream();
			releaseSerialRes();
			super.PrintBill(billInfo, listSaleFlow, listPayFlow);
			// The cash drawer opens only if bill printing returned normally. Exceptions are
			// printed here and not passed to the caller.
			super.openMyCashBox();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ClosePrinter();
		}
	}

	@Override
	public void PrintRechargeBill(String vipNo, MemberInfo memberInfo, String AddValue, String ActuallyGiven) throws Exception {
		try {
			mSerialPort = new SerialPort(new File(mPortPath), mBaudrate, 0);
			mOut = mSerialPort.getOutputStream();
			releaseSerialRes();
			super.PrintRechargeBill(vipNo, memberInfo, AddValue, ActuallyGiven);
		} catch (Exception ex) {
			// Unlike PrintBill, failures reach the caller once the finally block has closed the
			// port.
			throw ex;
		} finally {
			ClosePrinter();
		}
	}

	@Override
	public boolean PrintReport(ArrayList<String> reportArray,
			StringBuilder errorMsg) {
		try {
			// Reuses a port opened by ConnectPrinter. The finally block still closes it, so one
			// connection serves one report.
			if(!isConnected){
				mSerialPort = new SerialPort(new File(mPortPath), mBaudrate, 0);
				mOut = mSerialPort.getOutputStream();
				releaseSerialRes();
			}
			return super.PrintReport(reportArray, errorMsg);
		}catch (Exception e) {
			// On failure a message is added to errorMsg and false is returned.
			errorMsg
					.append(mContext.getString(R.string.PrinterBasePrintBillFailed)
							+ e.getMessage());
			return false;
		} finally {
			ClosePrinter();
		}
	}

	@Override
	public boolean printCardBuy(List<CardItem> buyCardList, String memberCode, String result, StringBuilder errorMsg, boolean isUncharge) {
		try {
			// Same open, check and close sequence as PrintBill, returning false on any exception.
			mSerialPort = new SerialPort(new File(mPortPath), mBaudrate, 0);
			mOut = mSerialPort.getOutputStream();
			releaseSerialRes();
			return super.printCardBuy(buyCardList, memberCode, result, errorMsg, isUncharge);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			ClosePrinter();
		}
	}

	/**
	 * Throws when either the port or its stream is null, so callers stop before printing. When
	 * both are present it does nothing.
	 */
	private void releaseSerialRes() throws Exception {
		if (mOut == null | mSerialPort == null) {
			if (mOut == null) {
				mOut = null;
			} else {
				mOut.close();
			}
			if (mSerialPort != null) {
				if (mOut == null) {
					mSerialPort = null;
				} else {
					mSerialPort.close();
				}
			} else {
				mSerialPort = null;
			}
			throw new Exception("初始化失败");
		}
	}

	@Override
	public boolean ConnectPrinter() {
		// Closes any previous port first, so reconnecting does not leave an older device open.
		// isConnected lets PrintReport skip reopening.
		ClosePrinter();
		try {
			mSerialPort = new SerialPort(new File(mPortPath), mBaudrate, 0);
			mOut = mSerialPort.getOutputStream();
			releaseSerialRes();
			isConnected = true;
		} catch (Exception ex) {
			isConnected = false;
			return false;
		}
		return true;
	}

	@Override
	public void ClosePrinter() {

		try {
			if (mOut != null) {
				mOut.close();
			}
			if (mSerialPort != null) {
				mSerialPort.close();
			}
		} catch (Exception ce) {
			Log.d("关闭串口打印机异常", ce.getMessage());
		}
		// Cleared even if closing threw, so the next PrintReport opens a new port.
		isConnected = false;
		Log.d("SerialPortPrinter","ClosePrinter");
	}
}
