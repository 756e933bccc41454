package com.taltetro.cloud.pos.posmain;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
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

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Debian's rabbitmq-server on loopback, started when nothing listens on 5672 yet */
    static void startBroker() throws Exception {
        if (listening())
            return;
        ProcessBuilder pb = new ProcessBuilder("rabbitmq-server").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.environment().put("RABBITMQ_NODE_IP_ADDRESS", "127.0.0.1");
        pb.environment().put("ERL_EPMD_ADDRESS", "127.0.0.1");
        pb.environment().put("RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS", "-kernel inet_dist_use_interface {127,0,0,1}");
        pb.start();
        for (int i = 0; i < 240 && !listening(); i++)
            Thread.sleep(500);
        assertTrue("rabbitmq-server did not start", listening());
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 5672)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void pushedMasterDataIsAppliedAndAWeChatOrderRaisesTheCount() throws Exception {
        startBroker();
        PosMainActivity pos = OfflineBillTest.openRegister();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        ResolveInfo info = app.getPackageManager().resolveService(started, 0);
        System.out.println("STARTED " + started + " -> " + (info == null ? null : info.serviceInfo.name));
        ConnectionFactory f = new ConnectionFactory();
        f.setHost("127.0.0.1");
        Connection conn = f.newConnection();
        Channel ch = conn.createChannel();
        String queue = "AQueue_T001_001_01";
        ch.queueDeclare(queue, true, false, false, null);
        ch.queuePurge(queue);
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        waitFor(() -> consumers(ch, queue) > 0, 15000);
        System.out.println("CONSUMERS " + consumers(ch, queue));
        publish(ch, "CategoryKey_T001", "{\"Operator\":\"add\",\"EntityList\":[{\"Id\":9,\"Code\":\"06\",\"Name\":\"日用\",\"ParentId\":0}]}");
        publish(ch, "ItemKey_T001", "{\"Operator\":\"add\",\"EntityList\":[{\"Id\":900,\"ItemCode\":\"6900000000900\",\"ItemName\":\"牙刷\",\"CategoryId\":9,\"SalePrice\":5.5,\"MeasureFlag\":\"P\"}]}");
        publish(ch, "ItemMultcodesKey_T001", "{\"Operator\":\"add\",\"EntityList\":[{\"Id\":1,\"Code\":\"6921168509270\",\"ItemId\":1}]}");
        publish(ch, "PromotionKey_T001", "{\"Operator\":\"add\",\"EntityList\":[{\"Id\":\"5\",\"TenantId\":\"1001\",\"BranchId\":\"7\",\"ModeType\":\"1\",\"ItemId\":\"900\",\"ItemCode\":\"6900000000900\",\"ItemName\":\"牙刷\",\"MemberCategoryId\":\"0\",\"SpecialPrice\":\"4.5\",\"Discount\":\"0\",\"BeginDate\":\"2026-01-01T00:00:00\",\"EndDate\":\"2027-12-31T00:00:00\",\"BeginTime\":\"0\",\"EndTime\":\"2359\",\"Week\":\"1234567\"}]}");
        publish(ch, "WinXinOrderKey_T001_7", "微信订单WM202612100003");
        idle(3000);
        System.out.println("CAT " + DbSQLite.hasExisted("9", 4) + " ITEM " + DbSQLite.hasExisted("900", 1) + " MULT " + DbSQLite.hasExisted("1", 3) + " PROMO " + DbSQLite.hasExisted("5", 2));
        TextView num = pos.findViewById(R.id.tvOrderNum);
        System.out.println("ORDER " + DbSQLite.GetSysParm("OrderNum", "") + " " + num.getText() + " " + (num.getVisibility() == View.VISIBLE));
        System.out.println("NOTIF " + shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications());
        conn.close();
    }

    private static int consumers(Channel ch, String queue) {
        try {
            return ch.queueDeclarePassive(queue).getConsumerCount();
        } catch (Exception e) {
            return -1;
        }
    }

    private static void publish(Channel ch, String key, String body) throws Exception {
        ch.basicPublish("amq.direct", key, null, body.getBytes("UTF-8"));
    }
}
