/*
 * Keeps one shared binding to a bank card payment service, found by an intent action in the
 * com.pax.cup package. getInstance builds the object, which binds at once. The AIDL interface
 * arrives later in onServiceConnected, so both getters return null until Android has connected the
 * service. unBindSevices unbinds and clears the instance, so the next getInstance binds again.
 */
package com.taltetro.cloud.pos.baifu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pax.bankcardpay.aidl.BankCardPay;
import com.pax.baselib.register.Register;

/**
 * 银联服务设备连接类-----银行卡支付
 */

public class BCKServiceConnImpl {
    /**
     * Static and replaced on every rebuild; unbindService must go through the same context that
     * bound the service.
     */
    private static Context mContext;

    private BankCardPay bankCP;
    private boolean bindFlag = false;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bankCP = BankCardPay.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private BCKServiceConnImpl(Context context) {
        BCKServiceConnImpl.mContext = context;

        bindService();
    }

    public static BCKServiceConnImpl instance;

    public static BCKServiceConnImpl getInstance(Context context) {
        // A new binding is made on the first call or after unBindSevices has set instance to null;
        // otherwise the context argument is ignored.
        if (instance == null || BCKServiceConnImpl.mContext == null) {
            instance = new BCKServiceConnImpl(context);
            BCKServiceConnImpl.mContext = context;
        }
        return instance;
    }

    private void bindService() {
        Intent intent = new Intent("com.pax.bankcardpay.service.BANKCARDPAY_SERVICE").setPackage("com.pax.cup");
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        bindFlag = true;
    }

    /**
     * 获取 Service 通信接口实例
     */
    public BankCardPay getBankCP() {
        // Calls Register.unregister() before returning the binder interface; getBankCPNoReleaseRPC
        // returns the same object without that call.
        Register.unregister();
        return bankCP;
    }

    public BankCardPay getBankCPNoReleaseRPC() {
        return bankCP;
    }

    /**
     * 解绑 Service 服务
     */
    public void unBindSevices() {
        mContext.unbindService(conn);
        bindFlag = false;
        instance = null;
    }
}
