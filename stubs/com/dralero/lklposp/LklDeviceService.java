/*
 * Stand-in for the device service of the LKL terminals (联迪C10, 百富E500): the app binds it with the action
 * lkl_cloudpos_device_service in the package com.dralero.lklposp (EnumSDKType.LKL_SDK). The terminal's devices
 * are absent here: it hands out no printer, and a casher with no cash drawer and nothing to cut. A run that
 * plays the terminal binds this binder to that intent (under Robolectric, through
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
 */
package com.dralero.lklposp;

import android.os.IBinder;

import com.velrorio.cloudpos.aidl.AidlDeviceService;
import com.velrorio.cloudpos.aidl.casher.AidlCasher;

public class LklDeviceService extends AidlDeviceService.Stub {

    private final AidlCasher.Stub casher = new AidlCasher.Stub() {
        @Override
        public void autoCutPaper() {
        }

        @Override
        public IBinder getCashbox() {
            return null;
        }
    };

    @Override
    public IBinder getPrinter() {
        return null;
    }

    @Override
    public IBinder getCasher() {
        return casher;
    }
}
