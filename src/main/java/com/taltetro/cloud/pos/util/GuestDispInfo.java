/*
 * Drives a customer display on a serial port. It opens the port, sends an init command, then
 * writes amounts and labels framed by configurable command strings. A command string is a
 * comma-separated list of decimal byte values that sendCommand turns into raw bytes. A line
 * template holds a ",d," marker, and sendCustData sends the text, encoded in GB2312, in its place.
 * Settings come from the database in the no-argument constructor, from the setters, or from the
 * field defaults. When /dev/ctrl_gpio exists, neither constructor opens a stream, so mOut stays
 * null: open() is false and CustDisplay does no more than select the UART.
 */
package com.taltetro.cloud.pos.util;

import android.util.Log;

import com.taltetro.cloud.pos.ModelPosDisplay;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;
import com.taltetro.cloud.pos.print.CtrlGpio;
import com.taltetro.cloud.pos.print.SerialPort;
import com.taltetro.cloud.pos.print.SerialPortFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GuestDispInfo {
	/**
	 * Used in sendCustData to turn display text into bytes.
	 */
	private String charSetName = "GB2312";
	// 客显端口
	private String mCustDisPort = "";
	private int mCustDisBaudrate = 9600;
	/**
	 * Either 1 or 2. It picks the single-line or two-line layout in CustDisplay.
	 */
	private int custDisLines = 1;
	/**
	 * 0 takes the plain path with optional lamps. 2 prefixes Chinese labels, and any other value
	 * prefixes English labels.
	 */
	private short custDisLang = 0;
	/**
	 * Width used to right-align an amount after its label. Nothing in this class loads it from the
	 * database, so it changes only through its setter.
	 */
	private int custDisLength = 8;
	private String custDisInitInst = "27,64";// 清屏和初始化
	// 第一行显示指令
	private String custDisOutInst11 = "27,81,65,d,13";
	/**
	 * 1 enables the lamp commands below, but only when custDisLang is 0.
	 */
	private short hasCustDisLight = 0;
	private SerialPort mSerialPort = null;
	private FileOutputStream mOut = null;
	private boolean isSubtotal = false;
	private String custDisOutInst10;// 一行开头输出指令
	private String custDisOutInst12;// 一行结尾输出指令
	private String custDisOutInst20;
	private String custDisOutInst21;
	private String custDisOutInst22;
	private String custDisBlack;
	private String custDisPrice;
	private String custDisPaid;
	private String custDisTotal;
	private String custDisChge;

	public GuestDispInfo() {
		super();

		// 捷宝收银机器
		if (new File("/dev/ctrl_gpio").exists()) {
			// 捷宝机器
			mCustDisPort = "/dev/ttyS6";
			mCustDisBaudrate = 115200;
			return;
		}
		try {

			// A missing or "-1" displayType means no display: the defaults stay and the port stays
			// closed.
			if (DbSQLite.GetSysParm("displayType", "-1").equalsIgnoreCase("-1")) {
				return;
			}
			// A null row keeps the field defaults but still goes on to open the port.
			ModelPosDisplay displayMod = DbSQLite.getPosDisplay();

			if (displayMod != null) {
				custDisLines = displayMod.Lines;
				custDisLang = displayMod.Language;
				mCustDisBaudrate = displayMod.Baudrate;
				custDisInitInst = displayMod.InitCmd;
				custDisOutInst10 = displayMod.Line1Before;
				custDisOutInst11 = displayMod.Line1Display;
				custDisOutInst12 = displayMod.Line1After;
				custDisOutInst20 = displayMod.Line2Before;
				custDisOutInst21 = displayMod.Line2Display;
				custDisOutInst22 = displayMod.Line2After;
				hasCustDisLight = displayMod.LightDisplay;
				custDisBlack = displayMod.LightBlack;
				custDisPrice = displayMod.LightPrice;
				custDisPaid = displayMod.LightPaid;
				custDisTotal = displayMod.LightTotal;
				custDisChge = displayMod.LightChange;
			}

			SerialPortFinder serialPortFinder = new SerialPortFinder();
			String[] devices = serialPortFinder.getAllDevices();
			// CustDisPort is a 1-based index into the device list, so 2 selects devices[1]. Values
			// of 0 or less, or beyond the list count, leave the port closed.
			int custPort = ExtFunc.ParseInt(DbSQLite.GetSysParm("CustDisPort", ""));
			// 根据端口序号定位端口

			if (devices.length > 0 && custPort > 0 && custPort <= devices.length) {

				mCustDisPort = devices[custPort - 1];
				// 打开客显IO
				try {
					// If opening fails, mOut stays null and every later write is skipped by
					// CustDisplay's null check.
					mSerialPort = new SerialPort(new File(mCustDisPort), mCustDisBaudrate, 0);
					mOut = mSerialPort.getOutputStream();
					CustDisplayInit();
				} catch (Exception e) {
					Log.e("客显设备异常", "打开客显串口失败");
				}
			}
		} catch (Exception e) {
			Log.e("客显设备异常", "打开客显串口失败");
		}

	}

	/**
	 * Uses the given 1-based port index and baud with no database lookup. The line and command
	 * settings keep their defaults unless setters change them.
	 */
	public GuestDispInfo(int port, int baud) {
		super();
		// 初始化客显的串口
		// 捷宝收银机器
		if (new File("/dev/ctrl_gpio").exists()) {
			// 捷宝机器
			CtrlGpio.SEL_UART(1);
			Log.v("捷宝POS机", "转为客显");
			return;
		} else {
			// 其它机器
			try {
				SerialPortFinder serialPortFinder = new SerialPortFinder();
				String[] devices = serialPortFinder.getAllDevices();

				// 根据端口序号定位端口
				if (devices.length > 0 && port > 0 && port <= devices.length) {

					mCustDisPort = devices[port - 1];
					// 打开客显IO
					try {
						mSerialPort = new SerialPort(new File(mCustDisPort), baud, 0);
						mOut = mSerialPort.getOutputStream();
						CustDisplayInit();
					} catch (Exception e) {
						Log.e("客显设备异常", "打开客显串口失败");
					}
				}
			} catch (Exception e) {
				Log.v("客显设备异常", "打开客显串口失败");
			}
		}
	}

	// 客显清屏
	public void CustDisplayInit() {
		// Needs mOut open. Otherwise the write fails inside sendCommand and is only logged.
		sendCommand(custDisInitInst);
	}

	/**
	 * 
	 * @return True: 打开串口成功 False: 打开串口失败
	 */
	public boolean open() {
		// False after close(), after a failed open, and always on a /dev/ctrl_gpio machine.
		return (mSerialPort != null && mOut != null);
	}

	/**
	 * 
	 * @param Status
	 *            要显示的指令类型
	 * @param s1
	 *            第一行要显示的字符串(Command时为要发送的指令)
	 * @param s2
	 *            第二行要显示的字符串
	 */
	public void CustDisplay(PosEnumOperatorStatus Status, String s1, String s2) {

		// The UART is switched on every call, before the null check, so this happens even when
		// nothing is then written.
		if (new File("/dev/ctrl_gpio").exists()) {
			// 捷宝机器
			CtrlGpio.SEL_UART(1);
			Log.v("捷宝POS机", "转为客显输出");
		}

		if (mOut == null) {
			return;
		}
		// In Command mode, s1 is a raw comma-separated byte list; a null s1 sends nothing.
		if (PosEnumOperatorStatus.Command == Status) {
			// 只发送指令
			if (s1 != null)
				sendCommand(s1);
			return;
		}

		if (custDisOutInst10 != null && !custDisOutInst10.equalsIgnoreCase("")) {
			sendCommand(custDisOutInst10);
		}
		String firstLine = s1;
		if (custDisLines == 2) {
			if (Status == PosEnumOperatorStatus.PAY || Status == PosEnumOperatorStatus.CHG)
				firstLine = "";

		} else if (isSubtotal) {
			if (Status == PosEnumOperatorStatus.PAY || Status == PosEnumOperatorStatus.CHG)
				firstLine = s2;
		} else {
			firstLine = s2;
		}

		sendCustData(firstLine, 1);
		if (custDisOutInst12 != null && !custDisOutInst12.equalsIgnoreCase("")) {
			sendCommand(custDisOutInst12);
		}

		// 第二行显示
		if (custDisLines == 2) {
			if (custDisOutInst20 != null && !custDisOutInst20.equalsIgnoreCase(""))
				sendCommand(custDisOutInst20);
			// A non-null but empty template still sends s2, as raw bytes with no framing.
			if (custDisOutInst21 != null) {
				sendCustData(s2, 2);
			}
			if (custDisOutInst22 != null && !custDisOutInst22.equalsIgnoreCase(""))
				sendCommand(custDisOutInst22);

		}

		// 发送客显亮度显示
		if (custDisLang == 0) {// 正常
			if (hasCustDisLight == 1) {
				if (custDisBlack != null && !custDisBlack.equalsIgnoreCase("")) {
					sendCommand(custDisBlack);
				}
				// PAY and plain totals light the total lamp and CHG lights the change lamp. Other
				// states light the price lamp in subtotal mode, otherwise the total lamp.
				int iStatus = 0;
				if (Status == PosEnumOperatorStatus.PAY) {// 付款
					iStatus = 1;
				} else if (Status == PosEnumOperatorStatus.CHG) {// 找零
					iStatus = 3;
				} else {
					if (isSubtotal) {// 小计
						iStatus = 0;
					} else {// 合计
						iStatus = 1;
					}
				}
				switch (iStatus) {
				case 0:// 输入单价
					if (custDisPrice != null && !custDisPrice.equalsIgnoreCase("")) {
						sendCommand(custDisPrice);
					}
					break;
				case 1:// 合计灯
					if (custDisTotal != null && !custDisTotal.equalsIgnoreCase("")) {
						sendCommand(custDisTotal);
					}
					break;
				case 2:// 收款
					if (custDisPaid != null && !custDisPaid.equalsIgnoreCase("")) {
						sendCommand(custDisPaid);
					}

					break;
				case 3:// 找零
					if (custDisChge != null && !custDisChge.equalsIgnoreCase("")) {
						sendCommand(custDisChge);
					}
					break;
				default:
					break;
				}
			} else {
				// 不带灯的柱子找零要加"-"号
				if (Status == PosEnumOperatorStatus.CHG && custDisLines == 1) {
					s1 = "-" + s2;
					sendCustData(s1, 1);
					return;
				}
			}
		} else {// 其他语言
			if ((custDisOutInst10 != null) && !custDisOutInst10.equalsIgnoreCase("")) {
				sendCommand(custDisOutInst10);

			}

			String preChar = "";
			// On one-line displays, a label is chosen from the status and subtotal mode, and then
			// either s1 or s2 is aligned behind it.
			switch (custDisLines) {
			case 1:
				if (custDisLang == 2) {// 中文
					if (Status == PosEnumOperatorStatus.PAY) {// 付款
						preChar = "合计";
					} else if (Status == PosEnumOperatorStatus.CHG) {// 找零
						preChar = "找零";
					} else {// 小计
						if (isSubtotal)
							preChar = "小计";
						else
							preChar = "合计";
					}
				} else {// 其他语言用英文
					if (Status == PosEnumOperatorStatus.PAY) {// 付款
						preChar = "TOT";
					} else if (Status == PosEnumOperatorStatus.CHG) {// 找零
						preChar = "CHG";
					} else if (isSubtotal) {// 小计
						preChar = "SUB";
					} else {// 合计
						preChar = "TOT";
					}
				}
				String cust_tmp;
				// Example with width 8: label "TOT" and amount "12.5" give 3+4=7, which is under
				// 8, so the label is padded to 4 and the result is "TOT 12.5". Lengths count Java
				// chars, while GB2312 encodes each Chinese character as two bytes.
				if (isSubtotal && (Status != PosEnumOperatorStatus.PAY && Status != PosEnumOperatorStatus.CHG)) {// 小计，其他状态
					if (preChar.length() + s1.length() >= custDisLength) {
						cust_tmp = preChar + s1;
					} else {
						cust_tmp = stringAlign(preChar, custDisLength - s1.length()) + s1;
					}

				} else {// 合计
					if (preChar.length() + s2.length() >= custDisLength) {
						cust_tmp = preChar + s2;
					} else {
						cust_tmp = stringAlign(preChar, custDisLength - s2.length()) + s2;
					}
				}

				sendCustData(cust_tmp, 1);

				if (custDisOutInst12 != null) {
					sendCommand(custDisOutInst12);
				}
				break;
			default:
				if (custDisLang == 2) {// 中文
					if (Status == PosEnumOperatorStatus.PLU) {// 小计
						preChar = "小计";
					}
				} else {
					if (Status == PosEnumOperatorStatus.PLU) {// 小计
						preChar = "SUB";
					}
				}

				if (Status == PosEnumOperatorStatus.PLU) {
					// 小计
					if (preChar.length() + s1.length() >= custDisLength) {
						s1 = preChar + s1;
					} else {
						s1 = stringAlign(preChar, custDisLength - s1.length()) + s1;
					}
				} else {
					s1 = " ";
				}

				sendCustData(s1, 1);

				if ((custDisOutInst12 != null) && (!custDisOutInst12.equalsIgnoreCase(""))) {
					sendCommand(custDisOutInst12);
				}
				if (custDisLang == 2) {// 中文
					if (Status == PosEnumOperatorStatus.CHG) {// 找零
						preChar = "找零";
					} else {
						// 合计
						preChar = "合计";
					}
				} else {
					if (Status == PosEnumOperatorStatus.CHG) {// 找零
						preChar = "CHG";
					} else {// 合计
						preChar = "TOT";
					}
				}

				if ((custDisOutInst20 != null) && (!custDisOutInst20.equalsIgnoreCase("")))
					sendCommand(custDisOutInst20);
				if (custDisOutInst21 != null) {
					if (preChar.length() + s2.length() >= custDisLength) {
						s2 = preChar + s2;
					} else {
						s2 = stringAlign(preChar, custDisLength - s2.length()) + s2;
					}
					sendCustData(s2, 2);
				}
				if ((custDisOutInst22 != null) && (!custDisOutInst22.equalsIgnoreCase("")))
					sendCommand(custDisOutInst22);
				break;
			}
		}
	}

	/**
	 * Pads with trailing spaces until the length reaches i. If i is not larger than the current
	 * length, the text comes back unchanged: ("SUB", 5) gives "SUB  ".
	 */
	private String stringAlign(String disMsg, int i) {
		while (disMsg.length() < i) {
			disMsg = disMsg + " ";
		}
		return disMsg;
	}

	/**
	 * Each element is parsed and cast to byte, so values wrap modulo 256: 256 is sent as 0, and
	 * 200 keeps its bit pattern as a negative byte. Errors, such as a null stream, are logged
	 * rather than thrown.
	 */
	private void sendCommand(String instr) {
		if (instr == null)
			return;
		try {
			byte[] buffer;
			String[] strBuffers = ExtFunc.RecvSplit(instr, ",");

			buffer = new byte[strBuffers.length];
			for (int i = 0; i < strBuffers.length; i++) {
				buffer[i] = (byte) ExtFunc.ParseInt(strBuffers[i]);
			}
			mOut.write(buffer);
			mOut.flush();
		} catch (Exception e) {
			Log.e("发送客显指令失败", "串口不对或不存在");
		}

	}

	/**
	 * 
	 * @param instr
	 *            : 发送到客显的数据
	 * @param nLine
	 *            : 第几行,1表示第一行.2表示第二行
	 */
	private void sendCustData(String instr, int nLine) {
		byte[] buffer;
		String STX = "";
		String[] strBuffers = null;
		try {
			buffer = instr.getBytes(charSetName);
			if (nLine == 1) {
				if (custDisOutInst11 != null && !custDisOutInst11.equalsIgnoreCase("")) {
					strBuffers = custDisOutInst11.split(",d,");
				}
			} else if (nLine == 2) {
				if (custDisOutInst21 != null && !custDisOutInst21.equalsIgnoreCase("")) {
					strBuffers = custDisOutInst21.split(",d,");
				}
			} else {
				return;
			}
			if (strBuffers == null || strBuffers.length != 2) {
				mOut.write(buffer);
				mOut.flush();
			} else {
				STX = strBuffers[0];
				sendCommand(STX);
				mOut.write(buffer);
				Log.d("发送至客显的数据", instr);
				STX = strBuffers[1];
				sendCommand(STX);
			}
		} catch (Exception e) {
			Log.e("发送客显数据失败", "串口不对或不存在");
		}
	}

	/**
	 * The stream and the port are closed in separate try blocks, so a failure on one still closes
	 * the other. Clearing both fields makes open() false and CustDisplay a no-op afterwards.
	 */
	public void close() {
		try {
			if (mOut != null) {
				mOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("关闭客显异常", "关闭客显串口失败");
		}
		try {
			if (mSerialPort != null) {
				mSerialPort.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mOut = null;
		mSerialPort = null;
	}

	/**
	 * Setters take effect on the next CustDisplay call and do not reopen the port. The init
	 * command is sent only when CustDisplayInit runs.
	 */
	public void setCustDisLines(int custDisLines) {
		this.custDisLines = custDisLines;
	}

	public void setCustDisLang(short custDisLang) {
		this.custDisLang = custDisLang;
	}

	public void setCustDisLength(int custDisLength) {
		this.custDisLength = custDisLength;
	}

	public void setCustDisInitInst(String custDisInitInst) {
		this.custDisInitInst = custDisInitInst;
	}

	public void setCustDisOutInst10(String custDisOutInst10) {
		this.custDisOutInst10 = custDisOutInst10;
	}

	public void setCustDisOutInst11(String custDisOutInst11) {
		this.custDisOutInst11 = custDisOutInst11;
	}

	public void setCustDisOutInst12(String custDisOutInst12) {
		this.custDisOutInst12 = custDisOutInst12;
	}

	public void setCustDisOutInst20(String custDisOutInst20) {
		this.custDisOutInst20 = custDisOutInst20;
	}

	public void setCustDisOutInst21(String custDisOutInst21) {
		this.custDisOutInst21 = custDisOutInst21;
	}

	public void setCustDisOutInst22(String custDisOutInst22) {
		this.custDisOutInst22 = custDisOutInst22;
	}

	public void setHasCustDisLight(short hasCustDisLight) {
		this.hasCustDisLight = hasCustDisLight;
	}

	public void setCustDisBlack(String custDisBlack) {
		this.custDisBlack = custDisBlack;
	}

	public void setCustDisPrice(String custDisPrice) {
		this.custDisPrice = custDisPrice;
	}

	public void setCustDisTotal(String custDisTotal) {
		this.custDisTotal = custDisTotal;
	}

	public void setCustDisPaid(String custDisPaid) {
		this.custDisPaid = custDisPaid;
	}

	public void setCustDisChge(String custDisChge) {
		this.custDisChge = custDisChge;
	}

	/**
	 * Affects both line-1 content and the label and lamp choice in later CustDisplay calls.
	 */
	public void setSubtotal(boolean isSubtotal) {
		this.isSubtotal = isSubtotal;
	}

}
