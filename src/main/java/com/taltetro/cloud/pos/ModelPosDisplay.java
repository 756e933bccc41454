package com.taltetro.cloud.pos;

import android.database.Cursor;

import org.json.JSONObject;

public class ModelPosDisplay extends ModelPeripheralBase {
    public int Baudrate;
    public String Charset;
    public short Databit;
    public short FlagDTR;
    public short FlagRTS;
    public String InitCmd;
    public short Language;
    public short Length;
    public String LightBlack;
    public String LightChange;
    public short LightDisplay;
    public String LightPaid;
    public String LightPrice;
    public String LightTotal;
    public String Line1After;
    public String Line1Before;
    public String Line1Display;
    public String Line2After;
    public String Line2Before;
    public String Line2Display;
    public String Line3After;
    public String Line3Before;
    public String Line3Display;
    public short Lines;
    public String Parity;
    public String SoundCmd1;
    public String SoundCmd2;
    public String SoundCmd3;
    public short SoundFunc;
    public short Stopbit;

    /**
     * Codes stored in SoundFunc; NO is also the default when the key is absent.
     */
    public interface SoundFuncStatus {
        short NO = 0;
        short YES = 1;
    }

    /**
     * Codes stored in Lines; SINGLE matches the default of 1 that both constructors use.
     */
    public interface DisplayLines {
        short SINGLE = 1;
        short DOUBLE = 2;
        short TRIBLE = 3;
    }

    /**
     * Codes stored in LightDisplay, which defaults to NO.
     */
    public interface DisplayLightStatus {
        short NO = 0;
        short YES = 1;
    }

    /**
     * Codes stored in Language; both constructors default to 0, which is DI here.
     */
    public interface DisplayLanguage {
        short EN = 1;
        short DI = 0;
        short NO = -1;
        short ZH = 2;
    }

    /**
     * Leaves every field at its Java default of 0 or null, not at the 9600 and 1 defaults used by
     * the other constructors.
     */
    public ModelPosDisplay() {
    }

    /**
     * JSONObject.optInt returns 0 for a missing or non-numeric key unless a default is given, so
     * Databit, FlagDTR, FlagRTS, Length and Stopbit become 0 in that case.
     */
    public ModelPosDisplay(JSONObject row) {
        super(row);
        this.Baudrate = row.optInt("Baudrate", 9600);
        // String fields go through the inherited optString helper rather than calling
        // JSONObject.optString directly.
        this.Charset = optString(row, "Charset");
        // The cast to short keeps only the low 16 bits, so a stored 70000 becomes 4464.
        this.Databit = (short) row.optInt("Databit");
        this.FlagDTR = (short) row.optInt("FlagDTR");
        this.FlagRTS = (short) row.optInt("FlagRTS");
        this.InitCmd = optString(row, "InitCmd");
        this.Language = (short) row.optInt("Language", 0);
        this.Length = (short) row.optInt("Length");
        this.LightBlack = optString(row, "LightBlack");
        this.LightChange = optString(row, "LightChange");
        this.LightDisplay = (short) row.optInt("LightDisplay", DisplayLightStatus.NO);
        this.LightPaid = optString(row, "LightPaid");
        this.LightPrice = optString(row, "LightPrice");
        this.LightTotal = optString(row, "LightTotal");
        this.Line1After = optString(row, "Line1After");
        this.Line1Before = optString(row, "Line1Before");
        this.Line1Display = optString(row, "Line1Display");
        this.Line2After = optString(row, "Line2After");
        this.Line2Before = optString(row, "Line2Before");
        this.Line2Display = optString(row, "Line2Display");
        this.Line3After = optString(row, "Line3After");
        this.Line3Before = optString(row, "Line3Before");
        this.Line3Display = optString(row, "Line3Display");
        this.Lines = (short) row.optInt("Lines", 1);
        this.Parity = optString(row, "Parity");
        this.SoundCmd1 = optString(row, "SoundCmd1");
        this.SoundCmd2 = optString(row, "SoundCmd2");
        this.SoundCmd3 = optString(row, "SoundCmd3");
        this.SoundFunc = (short) row.optInt("SoundFunc", SoundFuncStatus.NO);
        this.Stopbit = (short) row.optInt("Stopbit");
    }


    /**
     * Reads the same keys, in the same order and with the same defaults, as the JSON constructor,
     * but through the inherited myCursor; a column added to one constructor needs the matching
     * line in the other.
     */
    public ModelPosDisplay(Cursor jsonCursor) {
        super(jsonCursor);
        this.Baudrate = myCursor.optInt("Baudrate", 9600);
        this.Charset = myCursor.optString("Charset");
        this.Databit = (short) myCursor.optInt("Databit");
        this.FlagDTR = (short) myCursor.optInt("FlagDTR");
        this.FlagRTS = (short) myCursor.optInt("FlagRTS");
        this.InitCmd = myCursor.optString("InitCmd");
        this.Language = (short) myCursor.optInt("Language", 0);
        this.Length = (short) myCursor.optInt("Length");
        this.LightBlack = myCursor.optString("LightBlack");
        this.LightChange = myCursor.optString("LightChange");
        this.LightDisplay = (short) myCursor.optInt("LightDisplay", DisplayLightStatus.NO);
        this.LightPaid = myCursor.optString("LightPaid");
        this.LightPrice = myCursor.optString("LightPrice");
        this.LightTotal = myCursor.optString("LightTotal");
        this.Line1After = myCursor.optString("Line1After");
        this.Line1Before = myCursor.optString("Line1Before");
        this.Line1Display = myCursor.optString("Line1Display");
        this.Line2After = myCursor.optString("Line2After");
        this.Line2Before = myCursor.optString("Line2Before");
        this.Line2Display = myCursor.optString("Line2Display");
        this.Line3After = myCursor.optString("Line3After");
        this.Line3Before = myCursor.optString("Line3Before");
        this.Line3Display = myCursor.optString("Line3Display");
        this.Lines = (short) myCursor.optInt("Lines", 1);
        this.Parity = myCursor.optString("Parity");
        this.SoundCmd1 = myCursor.optString("SoundCmd1");
        this.SoundCmd2 = myCursor.optString("SoundCmd2");
        this.SoundCmd3 = myCursor.optString("SoundCmd3");
        this.SoundFunc = (short) myCursor.optInt("SoundFunc", SoundFuncStatus.NO);
        this.Stopbit = (short) myCursor.optInt("Stopbit");
    }

}
