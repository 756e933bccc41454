/*
 * Event carrying scan results; the list given to the constructor is stored and returned as the
 * same reference.
 */
package com.taltetro.cloud.pos.evenbusMsg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫码结果消息（EventBus）：每个结果一项，键 TYPE 为码制，VALUE 为内容
 */
public class SumiScanMsg {
    private ArrayList<HashMap<String, String>> message;

    public SumiScanMsg(ArrayList<HashMap<String, String>> message) {
        this.message = message;
    }

    public ArrayList<HashMap<String, String>> getMessage() {
        return message;
    }
}
