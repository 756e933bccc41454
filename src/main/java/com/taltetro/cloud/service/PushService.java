/*
 * Keeps a background RabbitMQ subscription alive and turns each delivery into a message for a
 * main-thread Handler. onStartCommand configures the shared ConnectionFactory from a Base64
 * preference, then subscribe starts a thread that connects, declares a durable per-client queue,
 * binds it on amq.direct and blocks waiting for deliveries. The routing key picks msg.what.
 * incomingMessageHandler passes item, category, promotion and multi-code payloads to GetModel,
 * while order deliveries raise a stored order count, post a notification and send a broadcast.
 * onDestroy interrupts that thread and closes the channel and connection held in fields.
 */
package com.taltetro.cloud.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;
import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.GetModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PushService extends Service {
    public static final String TAG = "com.taltetro.cloud.service.PushService2";

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that builds the
     * service, which is the main thread, so GetModel and notification work run there rather than
     * on the consumer thread. The what values 1 to 5 are set in subscribe from the routing key,
     * and any other value falls through the switch.
     */
    final Handler incomingMessageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String cmd =(String)msg.obj;
            switch (msg.what){
                case 1:
                    GetModel.getItem(cmd);
                    break;
                case 2:
                    GetModel.getCategory(cmd);
                    break;
                case 3:
                    GetModel.getPromotion(cmd);
                    break;
                case 4:
                    GetModel.getItemMultcode(cmd);
                    break;
                // Order deliveries raise the count first, then show the raw message text as the
                // notification content, then broadcast, so listeners already see the new count.
                case 5:
                    setorderNum();
                    sendNotification(cmd);
                    sendBrocast();
                    break;
            }
        }
    };

    private Thread subscribeThread;
    ConnectionFactory factory = new ConnectionFactory();
    // rabbitmq的连接及通道实例
    private Connection connection;
    /**
     * connection and channel are reassigned by the consumer thread on each reconnect and closed by
     * onDestroy on the main thread.
     */
    private Channel channel;

    private QueueingConsumer consumer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting makes nextDelivery or the 5 s retry sleep throw InterruptedException, which
        // ends the consumer loop.
        if (subscribeThread != null)
            subscribeThread.interrupt();
        try {
            if (channel!=null)
                channel.close();
            if (connection!=null)
                connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in onStartCommand after subscribe starts, but the handler only runs after
     * onStartCommand returns on the main thread, so it is set before sendNotification can use it.
     */
    private NotificationManager mNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The factory must be configured before subscribe, because newConnection in the thread
        // reads its host, port and credentials; with an empty preference the factory keeps
        // whatever settings it already had.
        setupConnectionFactory();
        subscribe(incomingMessageHandler);
        mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        return super.onStartCommand(intent, flags, startId);
    }

    // 配置rabbitmq连接信息
    private void setupConnectionFactory() {
        String sRet = "";
        sRet = getSharedPreferences("PushServer", 0)
                .getString("PushServer", "");
        if(sRet.equals("")) {
            return;
        }
        // The decoded value is tab-separated: host with an optional ":port", then username, then
        // password; "host:5673\tu\tp" gives host "host" and port 5673, while "host\tu\tp" falls
        // back to port 5672.
        byte[] bytes = sRet.getBytes();
        try {

            String serRet = new String(Base64.decode(bytes, Base64.DEFAULT), "utf-8");
            String[] string = serRet.split("\t");
            if (string[0].contains(":")) {
                String[] string0 = string[0].split(":");
                factory.setHost(string0[0]);
                factory.setPort(Integer.parseInt(string0[1]));
            } else {
                factory.setHost( string[0]);
                factory.setPort(5672);
            }
            factory.setUsername(string[1]);
            factory.setPassword(string[2]);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("sss", "创建了推送");
    }

    // 初始化rabbitmq连接及订阅消息
    void subscribe(final Handler handler) {

        subscribeThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // A connection still open from an earlier start is closed first, so the while
                    // condition below holds and a fresh connection is made.
                    if (connection!=null &&connection.isOpen()) {
                        connection.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Retries until a connection is open; after a failure the catch aborts the
                // connection, so isOpen turns false and the next pass reconnects after 5 s.
                while (connection == null || !connection.isOpen()) {


                    try {
// RabbitMQ消费者，使用push/subscribe的方式
// 连接RabbitMQ服务器并创建channel
                        connection = factory.newConnection();
                        channel = connection.createChannel();

                        // Prefetch of one delivery per consumer.
                        channel.basicQos(1);

                        // System parameters from the local database name the queue and routing
                        // keys; tenant T, branch B and client C give queue "AQueue_T_B_C".
                        String branchCode = DbSQLite.GetSysParm("BranchCode", "");
                        String branchId = DbSQLite.GetSysParm("BranchId", "");
                        String clientCode = DbSQLite.GetSysParm("ClientCode", "");
                        String atenantCode = DbSQLite.GetSysParm("TenantCode", "");
                        // 主消息队列的名称
                        String queue = String.format("AQueue_%s_%s_%s",atenantCode,branchCode,clientCode);
                        // 声明（定义）主消息队列
                        channel.queueDeclare(queue,true, false, false, null);
                        // 绑定消息队列到交换器
                        channel.queueBind(queue, "amq.direct", "WinXinOrderKey_"+atenantCode+"_"+branchId);
                        // Data keys are scoped per tenant, the order key per tenant and branch id,
                        // and NoticeKey is shared by all clients.
                        channel.queueBind(queue, "amq.direct", "ItemKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "ItemMultcodesKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "CategoryKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "PromotionKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "NoticeKey");
                        // 创建QueueingConsumer用于队列中消息的处理
                        consumer = new QueueingConsumer(channel);
                        // 该queue启用消息自动应答机制
                        channel.basicConsume(queue, true, consumer);

                        // 循环取得最新的消息
                        while (true) {
                            // Blocks until a delivery arrives; an interrupt throws
                            // InterruptedException and breaks the outer loop.
                            QueueingConsumer.Delivery delivery = consumer.nextDelivery();
                            // The body is decoded with the platform default charset.
                            String message = new String(delivery.getBody());
                            String rounting = delivery.getEnvelope().getRoutingKey();
                            // obtainMessage starts with what 0, so a key that matches none of the
                            // checks below, such as NoticeKey, reaches the handler as 0 and is
                            // ignored by its switch.
                            Message msg = handler.obtainMessage();
                            msg.obj = message;
                            if (rounting.contains("ItemKey_"))
                                msg.what = 1;
                            else if (rounting.contains("CategoryKey_"))
                                msg.what = 2;
                            else if (rounting.contains("PromotionKey_"))
                                msg.what = 3;
                            else if (rounting.contains("ItemMultcodesKey_"))
                                msg.what = 4;
                            else if (rounting.contains("WinXinOrderKey_"))
                                msg.what = 5;
                            handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        break;
                    } catch (Exception e1) {
                        // Only the thread stored last in subscribeThread aborts the shared
                        // connection, so a thread replaced by a later subscribe call leaves the
                        // current connection alone.
                        if (connection != null && Thread.currentThread() == subscribeThread)
                            connection.abort();
                        try {
                            // Waits 5 s before reconnecting; an interrupt during the wait exits
                            // the loop.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }

                }
            }
        });
        subscribeThread.start();
    }

    /**
     * 订单数加一
     */
    public void setorderNum() {
        try {
            int num = 1;
            // Stored as text: empty gives 1 and "4" gives 5; an unparseable value throws, is
            // caught, and leaves the stored value unchanged.
            String orderNum = DbSQLite.GetSysParm("OrderNum", "");
            if (!orderNum.equals("")) {
                num += Integer.parseInt(orderNum);
            }
            DbSQLite.SetSysParm("OrderNum", "" + num);
            Log.e("sss", "" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void sendNotification(String msg){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_app_logo)
                        .setContentText(msg);
        // The fixed id 2 means each new order notification replaces the previous one.
        mNotificationManager.notify(2, mBuilder.build());
    }

    private void sendBrocast(){
        Intent intent = new Intent();
        // The broadcast carries no extras, so receivers must read the state they need, such as
        // OrderNum, themselves.
        intent.setAction("com.taltetro.cloudpos.worder");
        sendBroadcast(intent);
    }
}
