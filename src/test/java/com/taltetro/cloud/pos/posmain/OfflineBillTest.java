/*
 * Checks what happens to bills the register stores locally when they cannot be sent. A bill sold
 * while the backend is down is uploaded by the register's thread once the backend listens again;
 * one the backend refuses stays unsent with the reason shown; others are sent by hand from the
 * re-upload list and its search screen. Helpers sell one barcode for 20 in cash and return the
 * bill number, and tests read the local record's Done and Status fields and the backend's stored
 * bills. Tests that upload by hand stop the upload thread first.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;
import com.taltetro.cloud.pos.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

/** Offline bills, uploaded by UploadNotNetDataThread or by hand from the re-upload screens. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBillTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** taps the button that opens the payment dialog, pays 20 in cash and waits for the bill to close */
    static void payCash(PosMainActivity pos, int payButton) {
        pos.findViewById(payButton).performClick();
        idle(600);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_rmb_20).performClick();
        idle(600);
        pay.findViewById(R.id.btnSure).performClick();
        // The bill counts as closed once the register's sale line list empties; the wait fails the
        // test after 8000 ms.
        assertTrue(waitFor(pos.mListSaleFlow::isEmpty, 8000));
    }

    static String sellForCash(PosMainActivity pos, String barcode) {
        ((EditText) pos.findViewById(R.id.editTextBarcoded)).setText(barcode);
        pos.findViewById(R.id.btnSearchBarcode).performClick();
        idle(600);
        payCash(pos, R.id.layout_func);
        idle(600);
        // The bill number of the bill just paid, which keys its local record.
        return pos.mCurrentBillNo;
    }

    /** the last dialog of that class still showing */
    static Dialog showing(Class<? extends Dialog> cls) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (cls.isInstance(d) && d.isShowing())
                found = d;
        return found;
    }

    private static NotNetBill local(String billNo) {
        // Wraps the lookup's checked exception in an AssertionError so it can be called from
        // lambdas and asserts without a throws clause.
        try {
            return NotNetDbSQLite.queryNotNetWrongBillNo(billNo);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** the register's upload thread stopped as logout stops it, woken from its sleep */
    private static void stopUploads(PosMainActivity pos) {
        pos.uThread.closeThread();
        pos.uThread.interrupt();
    }

    @Test
    public void billSoldWhileTheBackendIsDownIsUploadedWhenItIsBack() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        // The port is kept so the backend comes back on the same address the app already uses.
        int port = server.getPort();
        server.stop();
        String billNo = sellForCash(pos, "6921168509256");
        // Done stays N while the bill sits unsent in local storage.
        assertEquals("N", local(billNo).Done);
        server.listen(port);
        // The upload thread retries on its own; up to 75 s are allowed for it to send the bill and
        // mark it Done Y with Status 10.
        assertTrue(waitFor(() -> "Y".equals(local(billNo).Done), 75000));
        assertEquals(10, local(billNo).Status);
        JSONObject stored = new JSONObject(server.data().bills.get(0).toString());
        assertEquals(billNo, stored.getString("BillNo"));
        // Sending the stored bill again to the offline commit answers status 1 and adds no second
        // bill.
        JSONObject again = HttpHelper.getPostJson().put("BillList", new JSONArray().put(stored));
        JSONObject answer = HttpHelper.RequestWithReturn(pos, "client/clientbill/billoffcommit", again, null, true);
        assertEquals("1", answer.getString("ReturnBillCommitStatus"));
        assertEquals(1, server.data().bills.size());
        // the online commit refuses it too: only an upload takes "already there" for an answer
        Handler handler = new Handler(Looper.getMainLooper());
        // The online commit also answers status 1 for it; with the last flag false the same
        // request returns null.
        JSONObject commit = HttpHelper.getPostJson().put("Bill", stored);
        assertEquals("1", HttpHelper.RequestWithReturn(pos, "client/clientbill/commit", commit, handler, true)
                .getString("ReturnBillCommitStatus"));
        assertNull(HttpHelper.RequestWithReturn(pos, "client/clientbill/commit", commit, handler, false));
    }

    /** MoreFunc item 11 "数据重传" */
    private static Dialog openReupload(PosMainActivity pos) {
        pos.findViewById(R.id.ivMoreFunc).performClick();
        idle(600);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.theFuncGridView)).performItemClick(null, 11, 11);
        idle(1000);
        return showing(NotNetDataSearchDialog.class);
    }

    @Test
    public void billTheServerRefusesStaysUnsentAndTheScreenSaysWhy() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        // The upload thread is stopped first, so only the manual upload sends the bill.
        stopUploads(pos);
        String billNo = sellForCash(pos, "6924743915824");
        // Removing the sold item from the backend after the sale makes the backend refuse the
        // bill, naming the missing item.
        server.data().items.removeIf(i -> i.get("ItemCode").getAsString().equals("6924743915824"));
        Dialog list = openReupload(pos);
        list.findViewById(R.id.btnUpload).performClick();
        assertTrue(waitFor(() -> dialogText().contains("商品[6924743915824]不存在"), 10000));
        // The refused bill stays Done N with Status 1, the backend stores nothing and the list
        // still marks it unsent.
        assertEquals("N", local(billNo).Done);
        assertEquals(1, local(billNo).Status);
        assertTrue(server.data().bills.isEmpty());
        assertTrue(texts(list.getWindow().getDecorView()).contains(billNo + "\n未上传"));
    }

    @Test
    public void reuploadScreensListReconcileAndSendTheWrongBills() throws Exception {
        PosMainActivity pos = openRegister(loginAsCashier());
        stopUploads(pos);
        String a = sellForCash(pos, "6921168509256");
        String b = sellForCash(pos, "6920152400015");
        Dialog list = openReupload(pos);
        String shown = texts(list.getWindow().getDecorView());
        // Both bills are listed, and splitting on the unsent marker gives three parts: one marker
        // per bill, with text after the last.
        assertTrue(shown, shown.contains(a) && shown.contains(b) && shown.split("未上传").length == 3);
        list.findViewById(R.id.tvSearch).performClick();
        idle(600);
        Dialog all = showing(NotNetAllDataSearchDialog.class);
        // Characters 5 to 10 of the first bill number are typed as both the start and the end of
        // the search range.
        String day = a.substring(5, 11);
        ((EditText) all.findViewById(R.id.etBTime)).setText(day);
        ((EditText) all.findViewById(R.id.etNTime)).setText(day);
        all.findViewById(R.id.btnSaerch).performClick();
        idle(1500);
        shown = texts(all.getWindow().getDecorView());
        assertTrue(shown, shown.contains(a) && shown.contains(b));
        // This upload sends only the first bill, as its message says. Back in the list only the
        // second remains, and the list's own upload sends it, leaving both Done Y and two bills on
        // the backend.
        all.findViewById(R.id.btnUpload).performClick();
        assertTrue(waitFor(() -> dialogText().contains("上传成功1单，单号:" + a), 10000));
        ShadowDialog.getLatestDialog().dismiss();
        all.findViewById(R.id.tvBack).performClick();
        idle(600);
        String left = texts(list.getWindow().getDecorView());
        assertTrue(left, left.contains(b) && !left.contains(a));
        list.findViewById(R.id.btnUpload).performClick();
        assertTrue(waitFor(() -> dialogText().contains("上传成功1单"), 10000));
        assertEquals("YY", local(a).Done + local(b).Done);
        assertEquals(2, server.data().bills.size());
    }
}
