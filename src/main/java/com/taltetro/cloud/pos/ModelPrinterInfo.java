/*
 * Holds one printer's settings, filled either from a JSON object or from a database cursor row
 * after the superclass constructor has read the base peripheral fields. Both filling constructors
 * read the same keys, including the width from the key "CharsWith". Both fall back to 1 for
 * SpaceLine and PrintDelay when the key is absent.
 */
package com.taltetro.cloud.pos;

import android.database.Cursor;

import org.json.JSONObject;

public final class ModelPrinterInfo extends  ModelPeripheralBase{

	/**
	 * Leaves the printer fields at their declared initializers, so SpaceLine and PrintDelay are 0
	 * here but 1 from the other constructors when their keys are missing.
	 */
	public ModelPrinterInfo()
	{
		
	}
	
	
	public ModelPrinterInfo(JSONObject Json)
	{
		super(Json);
		BaudratePort=Json.optInt("BaudratePort");
		Parity=optString(Json,"Parity");
		// The int is narrowed by the cast, so only its low eight bits are kept.
		Databit=(byte) Json.optInt("Databit");
		Stopbit=(byte) Json.optInt("Stopbit");
		BigFont=optString(Json,"BigFont");
		Charset=optString(Json,"Charset");
		CharsWidth=Json.optInt("CharsWith");
		Cut=optString(Json,"Cut");
		Init=optString(Json,"Init");
		NormalFont=optString(Json,"NormalFont");
		SpaceLine=Json.optInt("SpaceLine",1);
		IsDoubleWidth=optString(Json,"IsDoubleWidth");
		PrintDelay=Json.optInt("PrintDelay",1);
		OpenCashBox=optString(Json,"OpenCashBox");
		ProductID=Json.optInt("ProductID");
		VendorID=Json.optInt("VendorID");
	}
	
	public ModelPrinterInfo(Cursor cursorPeripherie)
	{
		super(cursorPeripherie);
		// Reads through myCursor right after super(cursorPeripherie), using the same keys and
		// defaults as the JSON constructor.
		BaudratePort=myCursor.optInt("BaudratePort");
		Parity=myCursor.optString("Parity");
		Databit=(byte) myCursor.optInt("Databit");
		Stopbit=(byte) myCursor.optInt("Stopbit");
		
		BigFont=myCursor.optString("BigFont");
		Charset=myCursor.optString("Charset");
		CharsWidth=myCursor.optInt("CharsWith");
		Cut=myCursor.optString("Cut");
		Init=myCursor.optString("Init");
		NormalFont=myCursor.optString("NormalFont");
		SpaceLine=myCursor.optInt("SpaceLine",1);
		
		IsDoubleWidth = myCursor.optString("IsDoubleWidth");
		PrintDelay = myCursor.optInt("PrintDelay",1);
		OpenCashBox = myCursor.optString("OpenCashBox");

		ProductID = myCursor.optInt("ProductID",0);
		VendorID = myCursor.optInt("VendorID",0);
		
		
	}

	
	public int BaudratePort;
	public String Parity;
	public byte Databit,Stopbit;
	public String BigFont="";
	public String Charset="";
	public int CharsWidth=40;
	public String Cut="";
	public String Init="";
	public String NormalFont="";
	public int SpaceLine=0;
	public String IsDoubleWidth;
	public int PrintDelay=0;
	public String OpenCashBox;
	
	public int ProductID = 0;
	public int VendorID = 0;
	@Override
	public String toString() {
		
		return String.format("PrinterInfo:{Name:%s,Model:%s,BaudratePort:%d,Init:%s,BigFont:%s,NormalFont:%s,Cut:%s,Charset:%s,CharsWith:%d,SpaceLine:%d}",
							Name,Model,BaudratePort,Init,BigFont,NormalFont,Cut,Charset,CharsWidth,SpaceLine, ProductID, VendorID);
	}

	

}
