/*
 * Builds packets for the secondary-screen app. Each builder wraps a DataModel and a string in a
 * Data object, createJson serializes it with Gson, and the JSON goes to DataPacket with the target
 * package and send callback.
 */
package com.taltetro.cloud.doublescreen.data;

import com.google.gson.Gson;
import com.taltetro.cloud.doublescreen.DataModel;

import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DataPacket;

/**
 * 生成发给副屏的数据包,内容统一为Data的json({"dataModel":..,"data":..}),副屏用Gson解析回Data
 */
public class UPacketFactory {

    /** 发送文本(一般是收银状态json)给副屏应用 */
    public static DataPacket buildShowText(String recPackageName, String text, ISendCallback callback) {
        String json = createJson(DataModel.TEXT, text);
        return new DataPacket(recPackageName, json, callback);
    }

    /** 让副屏打开指定应用 */
    public static DataPacket buildOpenApp(String recPackageName, ISendCallback callback) {
        // The target package name is both the recipient and the payload, so the receiving side
        // learns which app to open.
        String json = createJson(DataModel.OPEN_APP, recPackageName);
        return new DataPacket(recPackageName, json, callback);
    }

    /** 生成Data的json */
    public static String createJson(DataModel dataModel, String data) {
        Data d = new Data();
        d.dataModel = dataModel;
        d.data = data;
        return new Gson().toJson(d);
    }

}
