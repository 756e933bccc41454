/*
 * Opens the second-screen settings activity for a given device model and makes choices in it: a
 * video, an image from the grid, classic mode, a longer play time and a title. It then checks
 * where those choices are stored, as system parameters through DbSQLite and in the PicUrl shared
 * preferences. Models 23 and 17 are reached through the settings page. Model 24 uses LandiSetting
 * built directly, whose broadcasts are recorded and passed to receivers held in
 * SecondScreenTest.landiReceivers. Picked files come from a temp image and an empty temp video
 * created in setUp and deleted in tearDown.
 */
package com.taltetro.cloud.pos.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.widget.GridView;
import android.widget.TextView;

import com.sytadex.dualscreen.DataBroadcastReceiver;
import com.taltetro.cloud.doublescreen.LandiDScreenSettingAty;
import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.posmain.PosMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static com.taltetro.cloud.pos.display.DisplayTestSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The second screen's settings screens keep the images, text and video chosen in them. */
@RunWith(RobolectricTestRunner.class)
public class DoubleScreenSettingTest {
    private BackendServer server;
    private File image;
    private File video;

    /** LandiDScreenSettingAty on the Landi C7, whose system offers the data broadcasts and the dual-screen mode */
    public static class LandiSetting extends LandiDScreenSettingAty {
        /**
         * Static, so tests can read what any instance sent; setUp clears it because it outlives
         * each test.
         */
        static final List<Bundle> sent = new ArrayList<>();

        /**
         * Records the bundle, then hands it to every registered receiver on the calling thread, so
         * a sub screen built in the same test sees it before this returns.
         */
        public List<String> sendDataBroadcast(String action, Bundle data, String permission) {
            sent.add(data);
            for (DataBroadcastReceiver r : SecondScreenTest.landiReceivers)
                r.onReceive(this, action, data);
            return new ArrayList<>();
        }

        /**
         * Answers 0 for any key.
         */
        public Object getDualScreenConfig(String key) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        image = bannerImage();
        // The image pick made from the grid's add cell takes its chosen paths from this property;
        // tearDown clears it.
        System.setProperty("galleryfinal.photos", image.getPath());
        video = File.createTempFile("advert", ".mp4");
        LandiSetting.sent.clear();
        // Both lists are static and shared across tests, so they are emptied before each one.
        SecondScreenTest.landiReceivers.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("galleryfinal.photos");
        image.delete();
        video.delete();
    }

    /** the settings page's double-screen entry opens the model's settings screen */
    private Activity openSettings(String model) {
        // The model is set before login, so the login and every screen opened after it follow that
        // model.
        setModel(model);
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnSetting).performClick();
        Activity settings = start(waitForStart(nav, 3000));
        settings.findViewById(R.id.rbDoubleScreen).performClick();
        // The double-screen entry starts the model's settings screen, which is built here from the
        // intent that started it.
        Activity screen = start(shadowOf(settings).getNextStartedActivity());
        idle(300);
        return screen;
    }

    /** picks the image in the grid's add cell, classic mode, one second more, a title; then back */
    private void chooseAndGoBack(Activity screen) {
        GridView grid = screen.findViewById(R.id.gridview);
        // Position 0 of an empty grid is its add cell, which picks the image set up in setUp.
        grid.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_classic).performClick();
        // One tvAdd click raises the play time, which is saved as myPlayerTime 4 below.
        screen.findViewById(R.id.tvAdd).performClick();
        ((TextView) screen.findViewById(R.id.et_top)).setText("欢迎光临");
        idle(300);
        // Back leaves the screen; the saved values are checked after it.
        screen.findViewById(R.id.tvBack).performClick();
        idle(300);
    }

    private void pickVideo(Activity screen) {
        screen.findViewById(R.id.iv_pic).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        idle(300);
    }

    private static String saved(String name) {
        // Concatenating with "" turns a missing key into the text "null" instead of throwing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PicUrl", Context.MODE_PRIVATE).getAll().get(name) + "";
    }

    private void assertChoicesSaved() {
        // Each image path is saved followed by '@', so one image gives path + "@".
        assertEquals(image.getPath() + "@", DbSQLite.GetSysParm("imgsPath", ""));
        assertEquals(image.getPath() + "@", DbSQLite.GetSysParm("PicUrl", ""));
        assertEquals("1", DbSQLite.GetSysParm("Mode", ""));
        assertEquals("4", DbSQLite.GetSysParm("myPlayerTime", ""));
    }

    @Test
    public void presentationSettingsPlayTheChosenVideoAndSaveImagesAndMode() {
        // An external display gives the presentation a screen to open on.
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        Activity screen = openSettings("23");
        pickVideo(screen);
        // The picked video is saved as isVideo true together with its path.
        assertEquals("true " + video.getPath(), saved("isVideo") + " " + saved("videoPath"));
        chooseAndGoBack(screen);
        assertChoicesSaved();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sunmiSettingsSaveImagesAndMode() {
        Activity screen = openSettings("17");
        chooseAndGoBack(screen);
        assertChoicesSaved();
    }

    @Test
    public void landiSettingsBroadcastTheChosenVideoAndSaveImagesAndMode() {
        setModel("24");
        loginAsCashier();
        // Built directly, without the settings page, so the broadcast methods of LandiSetting
        // above are the ones called.
        ActivityController<LandiSetting> controller = Robolectric.buildActivity(LandiSetting.class).setup();
        Activity screen = controller.get();
        pickVideo(screen);
        // The last broadcast carries the video path under playVideo.
        assertEquals(video.getPath(), LandiSetting.sent.get(LandiSetting.sent.size() - 1).getString("playVideo"));
        chooseAndGoBack(screen);
        // pause runs onPause before the saved values are checked.
        controller.pause();
        assertChoicesSaved();
    }

    @Test
    public void landiSubScreenShowsElevenImagesChosenInTwoPicksInTheirOrder() throws Exception {
        setModel("24");
        loginAsCashier();
        // Built first so its receiver is already in landiReceivers when the settings screen
        // broadcasts.
        Robolectric.buildActivity(SecondScreenTest.LandiSubScreen.class).setup();
        LandiSetting screen = Robolectric.buildActivity(LandiSetting.class).setup().get();
        List<File> images = new ArrayList<>();
        StringBuilder chosen = new StringBuilder();
        // Two picks, 9 then 2 images, eleven in all.
        for (int pick : new int[] {9, 2}) {
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < pick; i++) {
                images.add(bannerImage());
                paths.add(images.get(images.size() - 1).getPath());
                // chosen collects every path with '@' in pick order, the value pic should end up
                // holding.
                chosen.append(paths.get(i)).append('@');
            }
            // The paths for one pick are joined with the platform path separator.
            System.setProperty("galleryfinal.photos", String.join(File.pathSeparator, paths));
            ((GridView) screen.findViewById(R.id.gridview)).performItemClick(null, screen.imgss.size(), 0);
            idle(300);
        }
        // The files are deleted before the check, which compares only the saved paths.
        for (File f : images) f.delete();
        assertEquals(chosen.toString(), saved("pic"));
    }
}
