/*
 * Lazily created singleton that forwards any object to every registered java.util.Observer.
 */
package com.taltetro.cloud.observable;

import java.util.Observable;

/**
 * 数据(如扫码结果)发布者:
 * 采购/盘点、商品查询、微信支付等界面注册为观察者,
 * 扫码界面通过 setData() 把识别到的内容通知给它们。
 */
public class DataObservable extends Observable {

    private static DataObservable instance;

    private DataObservable() {
    }

    public static synchronized DataObservable getInstance() {
        if (instance == null) {
            instance = new DataObservable();
        }
        return instance;
    }

    /**
     * 发布数据,通知所有观察者 update(observable, data)
     */
    public void setData(Object data) {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards, so each publish needs this call.
        setChanged();
        notifyObservers(data);
    }
}
