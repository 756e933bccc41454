/*
 * Wraps the vendor PrintManager in a single shared object whose methods each forward directly to
 * PrintManager.getInstance() and rethrow its PrintException. Two methods translate caller-side
 * types before forwarding: font selection turns Font holders into ST_FONT structs, and setFont
 * turns the two enums into numeric indexes. No call order is enforced here, so any sequencing the
 * printer needs is left to the caller.
 */
package com.pax.baselib.printer;

import android.graphics.Bitmap;

import com.pax.api.PrintException;
import com.pax.api.PrintManager;
import com.pax.api.model.ST_FONT;

import java.io.UnsupportedEncodingException;

public class DevPrinter {
	/**
	 * Created lazily on the first getInstance call and then returned by every later call.
	 */
	private static DevPrinter printerManager = null;

	private DevPrinter() {
		// nothing to do
	}

	public static DevPrinter getInstance() {
		if (printerManager == null) {
			printerManager = new DevPrinter();
		}
		return printerManager;
	}

	public void init() throws PrintException {
		PrintManager.getInstance().prnInit();
	}

	public void selectFont(Font aFont, Font cFont) throws PrintException {
		// Both arguments must be non-null, since each is converted to a fresh ST_FONT before the
		// manager is called.
		ST_FONT aFonts = aFont.toST_FONT();
		ST_FONT cFonts = cFont.toST_FONT();

		PrintManager.getInstance().prnSelectFont(aFonts, cFonts);
	}

	public void setFont(AsciiFont afont, CFont cfont) throws PrintException {
		// The -1 defaults survive only through the default branches, which every enum constant
		// bypasses, so the bytes sent are always 0 to 7; a null enum throws NullPointerException
		// at the switch instead.
		int aFont = -1;
		int cFont = -1;
		switch (afont) {
		case FONT0:
			aFont = 0;
			break;
		case FONT1:
			aFont = 1;
			break;
		case FONT2:
			aFont = 2;
			break;
		case FONT3:
			aFont = 3;
			break;
		case FONT4:
			aFont = 4;
			break;
		case FONT5:
			aFont = 5;
			break;
		case FONT6:
			aFont = 6;
			break;
		case FONT7:
			aFont = 7;
			break;
		default:
			break;
		}
		switch (cfont) {
		case FONT0:
			cFont = 0;
			break;
		case FONT1:
			cFont = 1;
			break;
		case FONT2:
			cFont = 2;
			break;
		case FONT3:
			cFont = 3;
			break;
		case FONT4:
			cFont = 4;
			break;
		case FONT5:
			cFont = 5;
			break;
		case FONT6:
			cFont = 6;
			break;
		case FONT7:
			cFont = 7;
			break;
		default:
			break;
		}

		// For example, AsciiFont.FONT3 with CFont.FONT5 sends the bytes 3 and 5.
		PrintManager.getInstance().prnFontSet((byte) aFont, (byte) cFont);
	}

	public void setSpace(byte x, byte y) throws PrintException {
		PrintManager.getInstance().prnSpaceSet(x, y);
	}

	public void step(short pixel) throws PrintException {
		PrintManager.getInstance().prnStep(pixel);
	}

	public void printStr(String str, String mode) throws PrintException {
		PrintManager.getInstance().prnStr(str, mode);
	}

	public void start() throws PrintException {

		PrintManager.getInstance().prnStart();
	}

	public byte getStatus() throws PrintException {

		return PrintManager.getInstance().prnStatus();
	}

	public void leftIndent(short left) throws PrintException {
		PrintManager.getInstance().prnLeftIndent(left);
	}

	public int getDotLine() throws PrintException {

		return PrintManager.getInstance().prnGetDotLine();
	}

	public void setGray(int level) throws PrintException {

		PrintManager.getInstance().prnSetGray(level);
	}

	public byte[] getFontDot(int typeface, String str)
			throws UnsupportedEncodingException, PrintException {

		return PrintManager.getInstance().prnGetFontDot(typeface, str);
	}

	public void doubleWidth(int ascii, int cChar) throws PrintException {
		PrintManager.getInstance().prnDoubleWidth(ascii, cChar);
	}

	public void doubleHeight(int ascii, int cChar) throws PrintException {
		PrintManager.getInstance().prnDoubleHeight(ascii, cChar);
	}

	public void reverse(boolean reverse) throws PrintException {
		// Maps the flag to the manager's integer attribute: true sends 1 and false sends 0.
		int status = 0;
		if (reverse) {
			status = 1;
		}
		PrintManager.getInstance().prnAttrSet(status);
	}

	public void printBitMap(Bitmap bitmap) throws PrintException {
		PrintManager.getInstance().prnBitmap(bitmap);
	}

	public enum AsciiFont {
		FONT0, FONT1, FONT2, FONT3, FONT4, FONT5, FONT6, FONT7
	};

	public enum CFont {
		FONT0, FONT1, FONT2, FONT3, FONT4, FONT5, FONT6, FONT7
	};

	/**
	 * Mutable holder for five integer font settings, each 0 until its setter is called, converted
	 * by toST_FONT for selectFont.
	 */
	public static class Font {
		int charSet;
		int width, height;
		int bold, italic;

		public int getCharSet() {
			return charSet;
		}

		public void setCharSet(int charSet) {
			this.charSet = charSet;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getBold() {
			return bold;
		}

		public void setBold(int bold) {
			this.bold = bold;
		}

		public int getItalic() {
			return italic;
		}

		public void setItalic(int italic) {
			this.italic = italic;
		}

		/**
		 * Builds a new ST_FONT on each call by copying all five fields, so later setter calls on
		 * this Font leave an already returned struct unchanged.
		 */
		public ST_FONT toST_FONT() {
			ST_FONT font = new ST_FONT();

			font.charSet = this.charSet;
			font.width = this.width;
			font.height = this.height;
			font.bold = this.bold;
			font.italic = this.italic;
			return font;
		}
	}
}
