package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.widget.EditText;

import com.taltetro.cloud.pos.NavigationActivity;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.NotNetBill;
import com.taltetro.cloud.pos.db.NotNetDbSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;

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

    static PosMainActivity openRegister() {
        NavigationActivity nav = loginAsCashier();
        nav.findViewById(R.id.btnSaleCash).performClick();
        return (PosMainActivity) start(waitForStart(nav, 3000));
    }

    static String sellForCash(PosMainActivity pos, String barcode) {
        ((EditText) pos.findViewById(R.id.editTextBarcoded)).setText(barcode);
        pos.findViewById(R.id.btnSearchBarcode).performClick();
        idle(600);
        pos.findViewById(R.id.layout_func).performClick();
        idle(600);
        Dialog pay = ShadowDialog.getLatestDialog();
        System.out.println("PAY DIALOG: " + dialogText());
        pay.findViewById(R.id.btn_rmb_20).performClick();
        idle(600);
        pay.findViewById(R.id.btnSure).performClick();
        waitFor(() -> !pay.isShowing(), 5000);
        idle(500);
        System.out.println("AFTER: " + dialogText());
        return pos.mCurrentBillNo;
    }

    @Test
    public void reuploadScreensListReconcileAndSendTheWrongBills() throws Exception {
        PosMainActivity pos = openRegister();
        pos.uThread.closeThread();
        pos.uThread.interrupt();
        String a = sellForCash(pos, "6921168509256");
        idle(600);
        String b = sellForCash(pos, "6920152400015");
        System.out.println("BILLS " + a + " " + b);
        idle(600);
        pos.findViewById(R.id.ivMoreFunc).performClick();
        idle(600);
        Dialog more = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = more.findViewById(R.id.theFuncGridView);
        grid.performItemClick(null, 11, 11);
        idle(1500);
        Dialog list = ShadowDialog.getLatestDialog();
        System.out.println("LIST " + dialogText());
        list.findViewById(R.id.tvSearch).performClick();
        idle(600);
        Dialog all = ShadowDialog.getLatestDialog();
        String day = a.substring(5, 11);
        ((EditText) all.findViewById(R.id.etBTime)).setText(day);
        ((EditText) all.findViewById(R.id.etNTime)).setText(day);
        all.findViewById(R.id.btnSaerch).performClick();
        idle(2000);
        System.out.println("ALL " + dialogText());
        all.findViewById(R.id.btnUpload).performClick();
        idle(8000);
        System.out.println("ALL2 " + dialogText());
        System.out.println("SERVER " + server.data().bills.size());
        ShadowDialog.getLatestDialog().dismiss();
        all.findViewById(R.id.tvBack).performClick();
        idle(1000);
        System.out.println("LIST2 " + dialogText());
        list.findViewById(R.id.btnUpload).performClick();
        idle(4000);
        System.out.println("LIST3 " + dialogText());
        System.out.println("SERVER " + server.data().bills.size() + " " + NotNetDbSQLite.queryNotNetBill(a).Done + NotNetDbSQLite.queryNotNetBill(b).Done);
    }

    @Test
    public void offlineCashBillIsUploadedWhenTheBackendIsBack() throws Exception {
        PosMainActivity pos = openRegister();
        int port = server.getPort();
        server.stop();
        String billNo = sellForCash(pos, "6921168509256");
        System.out.println("BILL " + billNo);
        NotNetBill bill = NotNetDbSQLite.queryNotNetBill(billNo);
        assertEquals("N", bill.Done);
        server.listen(port);
        long t0 = System.currentTimeMillis();
        boolean ok = waitFor(() -> {
            try {
                return "Y".equals(NotNetDbSQLite.queryNotNetBill(billNo).Done);
            } catch (Exception e) {
                return false;
            }
        }, 60000);
        System.out.println("waited " + (System.currentTimeMillis() - t0) + " " + NotNetDbSQLite.queryNotNetBill(billNo).Status);
        assertTrue(ok);
    }
}
