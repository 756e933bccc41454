/*
 * Stand-in for the JieBao terminal's cash drawer interface: QX_CTL(true/false)
 * raises/lowers the drawer's GPIO line (PosMainActivity pulses it for 100 ms).
 * The line is driven through GpioControl, which has no device here and
 * returns -1.
 */
package tools;

public class CashboxJBInterface {

    public static int QX_CTL(boolean on) {
        return GpioControl.QX_CTL(on);
    }
}
