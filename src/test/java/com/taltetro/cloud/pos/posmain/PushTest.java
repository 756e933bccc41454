/*
 * Drives the push path end to end: it starts a local RabbitMQ broker if none listens, opens the
 * register so that PushService is started, and waits until the service consumes its queue. It then
 * publishes master-data and order messages through the broker and checks the database, the order
 * badge and the notification. The second test feeds the same JSON payloads straight into GetModel,
 * with no broker, to show that the Operator field of each message chooses add, update or delete. A
 * backend server is started before each test and stopped after it.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.GetModel;
import com.taltetro.cloud.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

import backend.BackendServer;

import static com.taltetro.cloud.pos.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PushService applies what the backend publishes on the broker; GetModel's message rules. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Item payload with two format slots, the Operator and the SalePrice; CategoryId 9 matches the
     * category payload's Id. MeasureFlag is null, which the second test expects to be stored as
     * "P".
     */
    private static final String ITEM = "{\"Operator\":\"%s\",\"EntityList\":[{\"Id\":900,\"ItemCode\":\"6900000000900\","
            + "\"ItemName\":\"牙刷\",\"CategoryId\":9,\"SalePrice\":%s,\"MeasureFlag\":null}]}";
    private static final String CATEGORY = "{\"Operator\":\"%s\",\"EntityList\":[{\"Id\":9,\"Code\":\"06\",\"Name\":\"日用\",\"ParentId\":0}]}";
    /**
     * Links the extra barcode to the item through ItemId 900; the record's own Id 9 is what
     * hasExisted("9", 3) finds.
     */
    private static final String MULTCODE = "{\"Operator\":\"add\",\"EntityList\":[{\"Id\":9,\"Code\":\"6900000000917\",\"ItemId\":900}]}";
    /**
     * Every field here is a quoted string, Id 5 is what hasExisted("5", 2) looks for, and the date
     * range runs from 2026-01-01 to 2027-12-31.
     */
    private static final String PROMOTION = "{\"Operator\":\"add\",\"EntityList\":[{\"Id\":\"5\",\"ModeType\":\"1\",\"ItemId\":\"900\","
            + "\"SpecialPrice\":\"4.5\",\"BeginDate\":\"2026-01-01T00:00:00\",\"EndDate\":\"2027-12-31T00:00:00\","
            + "\"BeginTime\":\"0\",\"EndTime\":\"2359\",\"Week\":\"1234567\"}]}";
    /**
     * Fresh per test: setUp starts it and tearDown stops it, so no backend state leaks between
     * tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Debian's rabbitmq-server on loopback, started when nothing listens on 5672 yet (it runs on after the tests) */
    static void startBroker() throws Exception {
        // The broker is left running after the tests, so later runs reuse it and skip the start.
        if (listening())
            return;
        ProcessBuilder pb = new ProcessBuilder("rabbitmq-server").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        // These three settings keep the node and its Erlang port mapper bound to loopback only.
        pb.environment().put("RABBITMQ_NODE_IP_ADDRESS", "127.0.0.1");
        pb.environment().put("ERL_EPMD_ADDRESS", "127.0.0.1");
        pb.environment().put("RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS", "-kernel inet_dist_use_interface {127,0,0,1}");
        pb.start();
        // Polls every 500 ms, up to 240 times, which allows about 120 s for the broker to open
        // port 5672.
        for (int i = 0; i < 240 && !listening(); i++)
            Thread.sleep(500);
        assertTrue("rabbitmq-server did not start", listening());
    }

    private static boolean listening() {
        // Only a successful TCP connect counts as listening; the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", 5672)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the consumer count with a passive declare, which reports on the queue without creating
     * it; any failure gives -1, so the wait below keeps polling.
     */
    private static int consumers(Channel ch, String queue) {
        try {
            return ch.queueDeclarePassive(queue).getConsumerCount();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void pushedMasterDataIsAppliedAndAWeChatOrderRaisesTheCount() throws Exception {
        startBroker();
        PosMainActivity pos = openRegister(loginAsCashier());
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Other services can be started before PushService, so started intents are drained until
        // the one whose action is PushService.TAG appears.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!PushService.TAG.equals(started.getAction()));
        // Checks that the manifest resolves this intent to PushService itself.
        assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        ConnectionFactory f = new ConnectionFactory();
        f.setHost("127.0.0.1");
        Connection conn = f.newConnection();
        Channel ch = conn.createChannel();
        // The queue the service is expected to consume; the wait below requires exactly one
        // consumer on it.
        String queue = "AQueue_T001_001_01";
        ch.queueDeclare(queue, true, false, false, null);
        // The broker outlives the tests, so messages left over from an earlier run are cleared
        // first.
        ch.queuePurge(queue);
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        // A direct exchange drops messages that no binding routes, so nothing is published until
        // the service's consumer is attached.
        assertTrue(waitFor(() -> consumers(ch, queue) == 1, 15000));
        // Each routing key picks the handler. The category comes before the item that refers to
        // it, and the last message is the order that raises the counter.
        String[][] messages = {{"CategoryKey_T001", String.format(CATEGORY, "add")},
                {"ItemKey_T001", String.format(ITEM, "add", "5.5")}, {"ItemMultcodesKey_T001", MULTCODE},
                {"PromotionKey_T001", PROMOTION}, {"WinXinOrderKey_T001_7", "新微信订单"}};
        for (String[] m : messages)
            ch.basicPublish("amq.direct", m[0], null, m[1].getBytes("UTF-8"));
        conn.close();
        TextView count = pos.findViewById(R.id.tvOrderNum);
        assertTrue(waitFor(() -> count.getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", count.getText().toString());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The second argument selects the record kind; the asserts in the next test pin 3 as extra
        // barcodes and 4 as categories. Here: category 9, item 900, extra barcode 9 and promotion
        // 5.
        assertTrue(DbSQLite.hasExisted("9", 4) && DbSQLite.hasExisted("900", 1));
        assertTrue(DbSQLite.hasExisted("9", 3) && DbSQLite.hasExisted("5", 2));
        assertEquals(5.5, DbSQLite.getItemByCode("6900000000900").SalePrice, 0.001);
    }

    @Test
    public void eachMessageCarriesItsOwnOperation() throws Exception {
        launch();
        GetModel.getCategory(String.format(CATEGORY, "add"));
        GetModel.getItem(String.format(ITEM, "add", "5.5"));
        GetModel.getItem(String.format(ITEM, "update", "6"));
        // The update message with price 6 replaces the 5.5 stored by the add.
        assertEquals(6, DbSQLite.getItemByCode("6900000000900").SalePrice, 0.001);
        assertEquals("P", DbSQLite.getItemByCode("6900000000900").MeasureFlag);
        GetModel.getItemMultcode(MULTCODE);
        assertTrue(DbSQLite.hasExisted("9", 3));
        GetModel.getCategory(String.format(CATEGORY, "delete"));
        assertFalse(DbSQLite.hasExisted("9", 4));
        GetModel.getItem(String.format(ITEM, "delete", "6"));
        assertFalse(DbSQLite.hasExisted("900", 1));
    }
}
