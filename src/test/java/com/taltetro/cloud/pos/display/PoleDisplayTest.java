/*
 * Robolectric tests of the customer pole display, which writes to a serial port that a temporary
 * file takes the place of. setUp creates two port files through serialPorts and points the serial
 * port finder at them; ttyS1 is the one that is returned, and shown() reads back what was written
 * to it. The tests either drive the register, or store a display type with updatePosDisplay and
 * call GuestDispInfo directly, and then compare the text that reached the port file.
 */
package com.taltetro.cloud.pos.display;

import com.taltetro.cloud.pos.ModelPosDisplay;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosEnumOperatorStatus;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.GuestDispInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.display.DisplayTestSteps.*;
import static org.junit.Assert.*;

/** The customer pole display. */
@RunWith(RobolectricTestRunner.class)
public class PoleDisplayTest {
    /**
     * The escape character that the expected display output contains.
     */
    private static final String ESC = "\u001b";
    private BackendServer server;
    private File dir;
    private File port;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        dir = Files.createTempDirectory("tty").toFile();
        // The finder sees the two files ttyS0 and ttyS1; CustDisPort 2 selects the second one,
        // which is the file returned here.
        port = serialPorts(dir);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("serialport.drivers");
        System.clearProperty("serialport.dev");
        // The files are deleted first because the directory can only be removed once it is empty.
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();
    }

    private String shown() throws Exception {
        // The display output is decoded as GB2312 so the strings can be compared as text.
        return new String(Files.readAllBytes(port.toPath()), Charset.forName("GB2312"));
    }

    @Test
    public void serialPoleShowsTotalOnItemAddThenPaymentAndChange() throws Exception {
        setModel("0");
        com.taltetro.cloud.pos.NavigationActivity nav = loginAsCashier();
        DbSQLite.SetSysParm("displayType", "0");
        DbSQLite.SetSysParm("CustDisPort", "2");
        PosMainActivity pos = openRegister(nav);
        scan(pos, "6921168509256");
        scan(pos, "6920152400015");
        // After two scans the port holds the start-up output followed by the running total of
        // 6.50.
        assertTrue(shown(), shown().startsWith(ESC + "@"));
        assertTrue(shown(), shown().endsWith(ESC + "QA6.50\r"));
        payCash20(pos);
        idle(1500);
        // Paying 20 sends the 6.50 due, then 13.50 change (20 - 6.50), and then -13.50, in that
        // order.
        assertTrue(shown(), shown().contains(ESC + "QA6.50\r" + ESC + "QA13.50\r" + ESC + "QA-13.50\r"));
    }

    @Test
    public void otherModelsRunOnTheirStandIns() {
        PosMainActivity pos = openRegister(loginAsCashier());
        // Each of these model values is set in turn and the display is called for both an item and
        // change; the test only checks that nothing finishes the register.
        for (String model : new String[]{"1", "5", "14", "18", "19", "22"}) {
            setModel(model);
            pos.showToCustDisp(PosEnumOperatorStatus.PLU, "0.00", "6.50");
            pos.showToCustDisp(PosEnumOperatorStatus.CHG, "0", "3.50");
            idle(100);
        }
        assertFalse(pos.isFinishing());
    }

    /** a display type as the PosDisplaies table holds it, and the pole display the settings then open */
    private GuestDispInfo display(int lines, int language, int light) throws Exception {
        // Launching sets up the database before the display parameters are written to it.
        launch();
        DbSQLite.SetSysParm("displayType", "1");
        DbSQLite.SetSysParm("CustDisPort", "2");
        ModelPosDisplay type = new ModelPosDisplay();
        type.Factory = "T";
        type.Name = "VFD";
        type.Model = "8";
        type.Lines = (short) lines;
        type.Language = (short) language;
        type.LightDisplay = (short) light;
        type.Baudrate = 2400;
        type.InitCmd = "12";
        type.Line1Display = "27,81,65,d,13";
        type.Line2Display = "27,81,66,d,13";
        type.LightBlack = "27,115,48";
        type.LightPrice = "27,115,49";
        type.LightTotal = "27,115,50";
        type.LightChange = "27,115,52";
        DbSQLite.updatePosDisplay(type);
        // GuestDispInfo is built after the parameters are saved, so it opens the display type that
        // was just stored.
        return new GuestDispInfo();
    }

    @Test
    public void twoLineDisplayWithLightsShowsPriceAndTotalThenChange() throws Exception {
        GuestDispInfo pole = display(2, 0, 1);
        pole.CustDisplay(PosEnumOperatorStatus.PLU, "1.50", "6.50");
        // With two lines and lights on, the item puts the price 1.50 on the first line and the
        // total 6.50 on the second, followed by the light commands.
        assertEquals("\f" + ESC + "QA1.50\r" + ESC + "QB6.50\r" + ESC + "s0" + ESC + "s2", shown());
        pole.CustDisplay(PosEnumOperatorStatus.CHG, "0", "3.50");
        // For change the first line is blank and the second shows 3.50.
        assertTrue(shown().endsWith(ESC + "QA\r" + ESC + "QB3.50\r" + ESC + "s0" + ESC + "s4"));
    }

    @Test
    public void oneLineEnglishDisplayFitsLabelAndAmountInItsLength() throws Exception {
        GuestDispInfo pole = display(1, 1, 0);
        pole.CustDisplay(PosEnumOperatorStatus.PAY, "0", "13.50");
        // One English line holds a 3-letter label and the amount in 8 characters: "TOT" + "13.50".
        assertTrue(shown(), shown().endsWith(ESC + "QATOT13.50\r"));
        pole.CustDisplay(PosEnumOperatorStatus.CHG, "0", "2.5");
        // "2.5" is right-aligned to 5 characters after "CHG", giving "CHG  2.5".
        assertTrue(shown(), shown().endsWith(ESC + "QACHG  2.5\r"));
    }

    @Test
    public void noPortWithoutDisplayTypeOrBeyondTheDeviceList() throws Exception {
        launch();
        DbSQLite.SetSysParm("CustDisPort", "2");
        // With no displayType set, open fails even though the port exists.
        assertFalse(new GuestDispInfo().open());
        DbSQLite.SetSysParm("displayType", "0");
        assertTrue(new GuestDispInfo().open());
        DbSQLite.SetSysParm("CustDisPort", "3");
        // Port 3 is beyond the two device files, so open fails.
        assertFalse(new GuestDispInfo().open());
    }
}
