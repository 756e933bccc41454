/*
 * Wraps the static Scanner calls in one lazily created shared instance and puts a 5000 ms watchdog
 * on each scan; closing also drops that instance.
 */
package pax.util;

import java.util.Timer;
import java.util.TimerTask;

public class ScannerGunControl {

    /**
     * Set by the watchdog thread when a scan passes TIMEOUT and cleared by each ScanStart, so it
     * marks a timed-out scan.
     */
    public boolean isTimeout = false;
    private static ScannerGunControl uniqueInstance = null;

    private ScannerGunControl() {

    }

    public static ScannerGunControl getInstance() {
        if (null == uniqueInstance) {
            uniqueInstance = new ScannerGunControl();
        }
        return uniqueInstance;
    }

    public int ScanOpen() {
        return Scanner.open();
    }

    public void ScanClose() {
        Scanner.close();
        // The next getInstance call then builds a fresh object.
        uniqueInstance = null;
        return ;
    }

    private static final int TIMEOUT = 5000;

    public int ScanStart() {
        isTimeout = false;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isTimeout = true;
                ScanStop();
            }
        }, TIMEOUT);

        int ret_scan = Scanner.scanBegin();
        // Cancelling here keeps the watchdog from calling ScanStop after scanBegin has already
        // returned.
        timer.cancel();
        return ret_scan;
    }

    public void ScanStop() {
        Scanner.scanCancel();
        return ;
    }

    public String ScanRead() {
        return Scanner.getScanLabel();
    }

}
