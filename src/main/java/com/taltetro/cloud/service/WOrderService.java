/*
 * Runs a RabbitMQ consumer thread that applies item, category, promotion and multi-code updates
 * pushed for this tenant. onStartCommand sets fixed connection settings on the factory and starts
 * subscribe. Its thread declares the same durable per-client queue name as PushService, binds the
 * data routing keys and forwards each delivery to incomingMessageHandler, which calls GetModel on
 * the main thread. No order key is bound, and the connection lives only inside the thread's loop;
 * onDestroy stops consuming by interrupting the thread.
 */
package com.taltetro.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;
import com.taltetro.cloud.pos.db.DbSQLite;
import com.taltetro.cloud.pos.util.GetModel;

public class WOrderService extends Service {
    public static final String TAG = "com.taltetro.cloud.service.WOrderService";

    /**
     * Runs on the main thread's looper; what 1 to 4 come from the routing key in subscribe, and
     * any other value does nothing.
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
            }
        }
    };

    private Thread subscribeThread;
    ConnectionFactory factory = new ConnectionFactory();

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
        // Interrupting makes nextDelivery throw, so the thread closes its connection and exits; an
        // interrupt during the 5 s wait exits without a close.
        if (subscribeThread != null) {
            subscribeThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The factory is configured first because the thread's newConnection reads it.
        setupConnectionFactory();
        subscribe(incomingMessageHandler);
        return super.onStartCommand(intent, flags, startId);
    }

    // 配置rabbitmq连接信息
    private void setupConnectionFactory() {
        // Host, port and credentials are fixed here rather than read from preferences.
        factory.setHost("203.0.113.25");
        factory.setPort(15672);
        factory.setUsername("YOUR_USERNAME");
        factory.setPassword("YOUR_PASSWORD");

    }

    // 初始化rabbitmq连接及订阅消息
    void subscribe(final Handler handler) {

        subscribeThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass builds a new connection; any failure other than an interrupt waits 5 s
                // and tries again.
                while (true) {
                    // Declared per pass so the InterruptedException handler can close this pass's
                    // connection.
                    Connection connection = null;
                    try {
// RabbitMQ消费者，使用push/subscribe的方式
// 连接RabbitMQ服务器并创建channel
                        connection = factory.newConnection();
                        Channel channel = connection.createChannel();
                        channel.basicQos(1);

                        // The queue name comes from system parameters; tenant T, branch B and
                        // client C give "AQueue_T_B_C".
                        String branchCode = DbSQLite.GetSysParm("BranchCode", "");
                        String clientCode = DbSQLite.GetSysParm("ClientCode", "");
                        String atenantCode = DbSQLite.GetSysParm("TenantCode", "");
                        // 主消息队列的名称
                        String queue = String.format("AQueue_%s_%s_%s",atenantCode,branchCode,clientCode);
                        // 声明（定义）主消息队列
                        channel.queueDeclare(queue,true, false, false, null);
                        // 绑定消息队列到交换器
                        channel.queueBind(queue, "amq.direct", "ItemKey_"+atenantCode);
                        // Routing keys are scoped per tenant, plus the shared NoticeKey.
                        channel.queueBind(queue, "amq.direct", "ItemMultcodesKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "CategoryKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "PromotionKey_"+atenantCode);
                        channel.queueBind(queue, "amq.direct", "NoticeKey");
                        // 创建QueueingConsumer用于队列中消息的处理
                        QueueingConsumer consumer = new QueueingConsumer(channel);
                        // 该queue启用消息自动应答机制
                        channel.basicConsume(queue, true, consumer);
                        // 循环取得最新的消息
                        while (true) {
                            // Blocks until a delivery arrives, and throws InterruptedException
                            // when the thread is interrupted.
                            QueueingConsumer.Delivery delivery = consumer.nextDelivery();
                            String message = new String(delivery.getBody());
                            String rounting = delivery.getEnvelope().getRoutingKey();
                            // obtainMessage starts with what 0, so NoticeKey deliveries reach the
                            // handler as 0 and are ignored.
                            Message msg = handler.obtainMessage();
                            msg.obj = message;
                            if (rounting.contains("ItemKey_"))
                                msg.what = 1;
                            else if (rounting.contains("CategoryKey_"))
                                msg.what =2;
                            else if (rounting.contains("PromotionKey_"))
                                msg.what =3;
                            else if (rounting.contains("ItemMultcodesKey_"))
                                msg.what =4;

                            handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        try {
                            // Close errors are ignored because the thread is exiting anyway.
                            if (connection != null) connection.close();
                        } catch (Exception e2) {
                        }
                        break;
                    } catch (Exception e1) {
                        try {
                            Thread.sleep(5000); // 如果发生异常就休眠5秒

                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
        });
        subscribeThread.start();
    }
}
