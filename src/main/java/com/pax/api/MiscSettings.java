/*
 * Gives static helpers that call the PaxMiscService system binder, which is looked up lazily
 * through ServiceManager and cached in miscService. Each binder helper returns false when the
 * service cannot be found or the remote call throws RemoteException. keyEventEnable records the
 * result of the last successful enableKeyEvent or disableKeyEvent, and mapKeyEvent refuses to run
 * unless it is set and the key is in a fixed set. switchTouchMode does not use the binder and
 * starts a service by intent action instead.
 */
package com.pax.api;

import android.content.Context;
import android.content.Intent;
import android.os.IPaxMiscService;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 *
 * <pre>
 *      类功能： 杂项设置类
 * </pre>
 */
public class MiscSettings {
	private static final String TPSERVICE_ACTION = "com.pax.signature.TPService.ACTION";
	
	public static final int PEN_TOUCH = 1;
	public static final int FINGER_TOUCH = 2;

	/**
	 * Once a lookup succeeds, this cached proxy is shared by every helper and is never reset.
	 */
	private static IPaxMiscService miscService = null;
	private static MiscSettings uniqueInstance;
    private static boolean keyEventEnable = false;

    private MiscSettings() {
    }

	public static boolean enableShareNetwork() {
		// Because of the short-circuit, the lookup runs only while the cache is null, and a failed
		// lookup returns false so that the next call tries again.
		if ((miscService == null)
				&& ((miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) == null)) {
			return false;
		}
		try {
			// The result is true whenever the call does not throw, while enableMobileData and
			// disableMobileData pass on the service's own boolean.
			miscService.enableShareNetwork();
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean enableMobileData() {
		if ((miscService == null)
				&& ((miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) == null)) {
			return false;
		}
		try {
			return miscService.enableMobileData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean disableMobileData() {
		if ((miscService == null)
				&& ((miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) == null)) {
			return false;
		}
		try {
			return miscService.disableMobileData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

    public static boolean enableKeyEvent() {
        if ((miscService == null)
                && ((miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) == null)) {
            return false;
        }
        try {
            miscService.enableKeyEvent();
            // The flag changes only after the remote call succeeds, and it is process-local state
            // that is never read back from the service.
            keyEventEnable = true;
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean disableKeyEvent() {
        if ((miscService == null)
                && ((miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) == null)) {
            return false;
        }
        try {
            miscService.disableKeyEvent();
            keyEventEnable = false;
            return true;
        } catch (RemoteException e) {
        }
        // This catch prints nothing, so a RemoteException here shows up only as the false return.
        return false;
    }

	public static boolean mapKeyEvent(int key, int returnCode) {
		if ((miscService == null)
				&& ((miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) == null)) {
			return false;
		}
        // mapKeyEvent needs a successful enableKeyEvent earlier in this process, or it returns
        // false.
        if (!keyEventEnable)
            return false;
		// Only the codes 27, 8, 13, 7 and 21 are accepted, and any other key returns false without
		// a remote call.
		if ((key != 27) && (key != 8) && (key != 13)
				&& (key != 7) && (key != 21))
			return false;
		try {
			return miscService.mapKeyEvent(key, returnCode);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void switchTouchMode(Context context, int touchType) {
		Intent intent = new Intent();
		
		// PEN_TOUCH sends the extra "disable" and FINGER_TOUCH sends "enable", while any other
		// value returns without starting anything.
		switch (touchType) {
		case PEN_TOUCH:
			intent.putExtra("action", "disable");
			break;
		case FINGER_TOUCH:
			intent.putExtra("action", "enable");
			break;
		default:
			return;
		}
		intent.setAction(TPSERVICE_ACTION);
		context.startService(intent);
		
		try {
			// Blocks the calling thread for 300 ms after startService, and an interrupt only ends
			// the pause early.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
