/*
 * Stand-in for the JieBao terminal's LED customer display helper: sends the
 * amount to the LED display over C.ledSerialPortTools with the display's
 * "ESC Q A <digits> CR" command (the one JieBaoDisplay uses). Nothing is sent
 * while the port is not open (LedJBInterface.convertLedControl() opens it).
 */
package tools;

public class LedTools {

    public static boolean printNums(String nums) {
        return send(nums);
    }

    public static boolean showNums(String nums) {
        return send(nums);
    }

    private static boolean send(String nums) {
        LedSerialPortTools port = C.ledSerialPortTools;
        if (port == null || nums == null) {
            return false;
        }
        byte[] digits = nums.getBytes();
        byte[] cmd = new byte[digits.length + 4];
        cmd[0] = 0x1b;
        cmd[1] = (byte) 'Q';
        cmd[2] = (byte) 'A';
        System.arraycopy(digits, 0, cmd, 3, digits.length);
        cmd[cmd.length - 1] = 0x0d;
        return port.write(cmd);
    }
}
