/*
 * Sells two items and pays 20 in cash on the main screen, then reads what a customer-facing screen
 * shows: each sale line, the total, the amount paid and the change. Models 23 and 25 show it on a
 * presentation over an external display added through Robolectric. Model 17 sends packets through
 * ApplicationExt.mDSKernel, replaced here by SunmiLink. Model 24 sends broadcasts through a
 * DualScreen over LandiSystem, which delivers them to the receivers LandiSubScreen registered.
 * tearDown puts back the static fields the tests replace, since they outlive each test.
 */
package com.taltetro.cloud.pos.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytadex.dualscreen.DataBroadcastReceiver;
import com.sytadex.dualscreen.DualScreen;
import com.taltetro.cloud.doublescreen.vicescreen.SubScreenAty;
import com.taltetro.cloud.doublescreen.vicescreen.ViceScreenActivity;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.view.MyTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import sunmi.ds.DSKernel;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DataPacket;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.display.DisplayTestSteps.*;
import static org.junit.Assert.*;

/** The customer-facing second screen. */
@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {
    private BackendServer server;
    /**
     * Holds the app's kernel as found, so tearDown can restore it.
     */
    private DSKernel kernel;

    /** the Sunmi link from the main screen to the sub-screen app's receiver */
    static class SunmiLink extends DSKernel {
        final IReceiveCallback subScreen;

        SunmiLink(IReceiveCallback subScreen) {
            this.subScreen = subScreen;
        }

        @Override
        public void sendData(DataPacket packet) {
            DSData data = new DSData();
            data.data = packet.getData();
            subScreen.onReceiveData(data);
        }
    }

    /** the Landi C7 system's data broadcasts between the screens, which its contexts offer */
    static final List<DataBroadcastReceiver> landiReceivers = new ArrayList<>();

    public static class LandiSystem extends ContextWrapper {
        public LandiSystem() {
            // Wraps the application, so every other context call goes to it.
            super(RuntimeEnvironment.getApplication());
        }

        public List<String> sendDataBroadcast(String action, Bundle data, String permission) {
            // Calls every registered receiver in order on the calling thread, then returns an
            // empty list.
            for (DataBroadcastReceiver r : landiReceivers)
                r.onReceive(this, action, data);
            return new ArrayList<>();
        }
    }

    public static class LandiSubScreen extends SubScreenAty {
        public void registerDataBroadcastReceiver(Object receiver, String[] actions, String permission, Handler h) {
            // Keeps the receiver in landiReceivers instead of registering it with the system, so
            // LandiSystem and LandiSetting can reach it.
            landiReceivers.add((DataBroadcastReceiver) receiver);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        kernel = ApplicationExt.mDSKernel;
        landiReceivers.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        ApplicationExt.mDSKernel = kernel;
        // Only the Landi test sets it, so it is reset here.
        ApplicationExt.mDualScreen = null;
    }

    private static String amount(View screen, int id) {
        return ((MyTextView) screen.findViewById(id)).getAmtStr();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** the sale lines, total, paid and change a customer screen shows */
    private static String shown(View screen) {
        ListView lines = screen.findViewById(R.id.lv_menu);
        StringBuilder sb = new StringBuilder();
        // Each row of the line list is rendered through the adapter, its texts are joined on one
        // line, and the row is ended with "| ".
        for (int i = 0; i < lines.getAdapter().getCount(); i++)
            sb.append(texts(lines.getAdapter().getView(i, null, lines)).replace('\n', ' ')).append("| ");
        // Two rows followed by total, paid and change give "... 2.0 | ... 4.5 | 6.5 20 13.5". With
        // no rows, only "0.00 0.00 0.00" remains.
        return sb + amount(screen, R.id.tv_totalneedpay) + " " + amount(screen, R.id.tv_genaral_pay) + " "
                + text(screen, R.id.tv_change);
    }

    private static NavigationActivity login(String model) {
        setModel(model);
        return loginAsCashier();
    }

    private static void sellAndPay(NavigationActivity nav) {
        PosMainActivity pos = openRegister(nav);
        scan(pos, "6921168509256");
        scan(pos, "6920152400015");
        payCash20(pos);
    }

    @Test
    public void presentationShowsSaleLinesTotalsAndPayment() {
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        sellAndPay(login("23"));
        View screen = PosMainActivity.nativeViceScreenDispay.getWindow().getDecorView();
        assertTrue(PosMainActivity.nativeViceScreenDispay.isShowing());
        assertEquals("农夫山泉饮用天然水550ml 1.0 2.0 | 康师傅红烧牛肉面 1.0 4.5 | 6.5 20 13.5", shown(screen));
        // The paid mark is visible once payment is made.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_hadpay).getVisibility());
        // Lets delayed work after payment run before tearDown stops the backend.
        idle(1500);
    }

    @Test
    public void presentationShowsTheBannerImageSavedForIt() throws Exception {
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        File image = bannerImage();
        // Saved before the register opens, as one path ending in '@', so the banner can read it
        // when the presentation is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("PicUrl", Context.MODE_PRIVATE).edit()
                .putString("pic", image.getPath() + "@").commit();
        openRegister(login("23"));
        ViewGroup banner = PosMainActivity.nativeViceScreenDispay.findViewById(R.id.vp_banner);
        // The first banner child holds a drawable, loaded from that file.
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
        image.delete();
    }

    @Test
    public void cancellingTheBillClearsThePresentation() {
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        PosMainActivity pos = openRegister(login("25"));
        scan(pos, "6921168509256");
        ((ViewGroup) pos.findViewById(R.id.hsLayout)).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals("0.00 0.00 0.00", shown(PosMainActivity.nativeViceScreenDispay.getWindow().getDecorView()));
    }

    @Test
    public void sunmiPacketsReachViceScreenActivity() throws Exception {
        NavigationActivity nav = login("17");
        Activity vice = Robolectric.buildActivity(ViceScreenActivity.class).setup().get();
        // The callback field is private, so reflection reads it from the built activity.
        Field receiver = ViceScreenActivity.class.getDeclaredField("mReceiveCallback");
        receiver.setAccessible(true);
        // Packets the POS sends now go straight to that callback.
        ApplicationExt.mDSKernel = new SunmiLink((IReceiveCallback) receiver.get(vice));
        sellAndPay(nav);
        View screen = vice.getWindow().getDecorView();
        assertEquals("农夫山泉饮用天然水550ml 1.0 2.0 | 康师傅红烧牛肉面 1.0 4.5 | 6.5 20 13.5", shown(screen));
        // After payment, the info line shows the shop name with its branch in brackets.
        assertEquals("天天便利 [ 中山路店 ] 已收到您的付款", text(screen, R.id.tv_info));
        idle(1500);
    }

    @Test
    public void landiBroadcastsReachSubScreenAty() {
        // The item is renamed in the backend before login, so the downloaded item and the sub
        // screen carry the longer name.
        server.data().itemByCode("6920152400015").addProperty("ItemName", "康师傅红烧牛肉面(5袋/包)");
        NavigationActivity nav = login("24");
        Activity sub = Robolectric.buildActivity(LandiSubScreen.class).setup().get();
        // Broadcasts sent through this DualScreen reach the receiver LandiSubScreen registered.
        ApplicationExt.mDualScreen = new DualScreen(new LandiSystem());
        sellAndPay(nav);
        assertEquals("农夫山泉饮用天然水550ml 1.0 2.0 | 康师傅红烧牛肉面(5袋/包) 1.0 4.5 | 6.5 20 13.5",
                shown(sub.getWindow().getDecorView()));
        idle(1500);
    }
}
