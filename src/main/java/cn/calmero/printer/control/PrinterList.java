/*
 * Static registry mapping a printer type string to a printer instance, filled once when the class
 * loads with a single SprtPrinter.
 */
package cn.calmero.printer.control;

import java.util.HashMap;
import java.util.Map;

public class PrinterList {

	public static Map<String, BasePrinterInterface> mPrinterMap = new HashMap<String, BasePrinterInterface>();

	static {
		SprtPrinter printer = new SprtPrinter();
		mPrinterMap.put(printer.getType(), printer);
	}
}
