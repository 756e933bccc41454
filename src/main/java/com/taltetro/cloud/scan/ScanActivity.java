/*
 * Camera scan screen that returns the first result to its caller as an Intent extra and then
 * finishes.
 */
package com.taltetro.cloud.scan;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 摄像头扫码界面（startActivityForResult）：
 * 结果 extra "data" 为 ArrayList&lt;HashMap&lt;String, String&gt;&gt;，每项 TYPE 为码制，VALUE 为内容。
 * 参数 extra "PLAY_SOUND"：扫到时是否响铃，默认响铃
 */
public class ScanActivity extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; when the extra is absent the default is true, so the screen
        // beeps.
        playSound = getIntent().getBooleanExtra("PLAY_SOUND", true);
    }

    @Override
    protected void onScanResult(Result rawResult) {
        // The list always holds exactly one entry, for the single decoded code.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("TYPE", rawResult.getBarcodeFormat().toString());
        item.put("VALUE", rawResult.getText());
        list.add(item);
        Intent data = new Intent();
        data.putExtra("data", list);
        // Finishing right after setResult means only one code is returned per launch.
        setResult(RESULT_OK, data);
        finish();
    }
}
