/*
 * Robolectric tests of the master-data download from the navigation page and of the app's
 * self-update, checking the progress texts along the way. progressTexts records each text the
 * shared progress bar shows after it is called, so it must be called before the action starts.
 * update confirms the update dialog, checks that DownloadApkService was started, then runs that
 * service by hand, because Robolectric only records started services.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetro.cloud.pos.util.ProgressBarUtil;
import com.taltetro.cloud.service.DownloadApkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The master-data download and the self-update, with their progress on the screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadFillsTheTablesPageByPageWithProgressOnScreen() {
        NavigationActivity nav = loginAsCashier();
        // Adds 650 items (ids 1000 to 1649) to the backend, enough for the item download to take
        // several pages.
        for (int id = 1000; id < 1650; id++) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", id);
            item.addProperty("ItemCode", "69" + id);
            item.addProperty("ItemName", "item " + id);
            server.data().items.add(item);
        }
        idle(600);
        nav.findViewById(R.id.btnDownload).performClick();
        // Attached right after the download button, so the texts shown during the download are
        // recorded.
        List<String> progress = progressTexts();
        // mDownloading goes false when the download ends; the test allows up to 20 s.
        assertTrue(waitFor(() -> !nav.mDownloading, 20000));
        assertTrue(progress.toString(), progress.containsAll(List.of("1.正在下载商品资料…", "8.正在下载商品资料…0%",
                "8.正在下载商品资料…45%", "8.正在下载商品资料…91%", "9.正在下载商品资料…")));
        assertTrue(dialogText().contains("数据下载成功"));
        String[] tables = {"Categories", "Brands", "Vendors", "Operators", "Payments", "Items", "ItemMultcodes",
                "Promotion", "MemberCategories"};
        // Expected row counts, paired by index with tables: Items is 656, the 650 added here plus
        // 6 already in the backend's data.
        int[] rows = {5, 3, 2, 3, 12, 656, 2, 1, 2};
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("cloudpos.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (int i = 0; i < tables.length; i++) {
            Cursor c = db.rawQuery("select count(*) from " + tables[i], null);
            c.moveToFirst();
            assertEquals(tables[i], rows[i], c.getInt(0));
            c.close();
        }
        db.close();
    }

    @Test
    public void newerVersionIsDownloadedThroughTheServiceWithProgressOnScreen() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = launch();
        // The backend offers a newer version, so launch shows the update dialog with its release
        // notes.
        assertTrue(dialogText().contains("1.新增会员次卡消费"));
        List<String> progress = update(main);
        assertTrue(waitFor(() -> !ProgressBarUtil.isShowing(), 10000));
        // Each recorded text must be the label followed by 1% to 99%, and there must be more than
        // one. The pattern matches neither 0% nor 100%.
        assertTrue(progress.toString(), progress.size() > 1 && progress.stream().allMatch(t -> t.matches("正在下载    [1-9]\\d?%")));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/TaltetroCloudPos-2.1.0.apk");
        // The saved apk must be exactly ApplicationExt.size bytes long.
        assertEquals(ApplicationExt.size, apk.length());
    }

    @Test
    public void updateWithoutWritableStorageEndsWithTheServicesMessage() {
        // Read-only storage makes the service end with its message, and the progress bar must not
        // be left showing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        update(launch());
        assertTrue(waitFor(() -> dialogText().contains("存储空间不可写，无法下载"), 5000));
        assertFalse(ProgressBarUtil.isShowing());
    }

    /** taps the update dialog's download button and runs the service MainActivity starts */
    private static List<String> update(MainActivity main) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Robolectric records the started service without running it; the intent is taken from the
        // application's shadow.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), service.getComponent().getClassName());
        List<String> progress = progressTexts();
        // Runs the service with the same intent, flags 0 and start id 1, so its progress goes to
        // the watcher attached just before.
        Robolectric.buildService(DownloadApkService.class, service).create().startCommand(0, 1);
        return progress;
    }

    /** the texts the progress bar shows from now on */
    private static List<String> progressTexts() {
        List<String> texts = new ArrayList<>();
        ((TextView) ProgressBarUtil.progressBar.findViewById(R.id.tvProgressBar)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }
}
