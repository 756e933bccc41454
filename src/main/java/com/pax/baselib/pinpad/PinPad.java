package com.pax.baselib.pinpad;

/**
 * Get PIN Pad instance. 
 * 
 */
public class PinPad {

	public enum PinPadType {
		INTERNAL /*internal pin pad*/, EXTERNAL /*external pin pad*/
	};
	
	public static IPinPad getPinPad(PinPadType type) {
		switch (type) {
		case INTERNAL:
			return PinPadInternal.getInstance();

		case EXTERNAL:
			return PinPadExternal.getInstance();
			
		default:
		    return null;
		}
	}
}
