/*
 * Wraps the Landi magnetic card reader. searchCard starts a search with mSearchListener, which
 * turns a swipe into a card number and sends it to the handler passed in. isSearching is set when
 * a search starts and cleared by every listener callback and by stopSearch, so searchCard must be
 * called again after each swipe, failure or crash.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.eptapi.device.MagCardReader;
import com.landicorp.android.eptapi.exception.RequestException;

/**
 * 联迪(Landi C10)磁条卡读卡器: 刷会员卡后把卡号发给会员界面(what=10, obj=卡号).
 */
public class LdMagCardReader {

    private static final String TAG = "LdMagCardReader";
    private static final int MSG_CARD_NUMBER = 10;

    private Handler memberQueryHandler;
    private boolean isSearching = false;

    private MagCardReader.OnSearchListener mSearchListener = new MagCardReader.OnSearchListener() {

        @Override
        public void onCardStriped(boolean[] hasTrack, String[] track) {
            isSearching = false;
            String cardNo = getCardNo(hasTrack, track);
            Log.d(TAG, "刷卡: " + cardNo);
            // An empty number ends the swipe without a message, and no new search starts until
            // searchCard is called.
            if (TextUtils.isEmpty(cardNo)) {
                return;
            }
            Message msg = memberQueryHandler.obtainMessage();
            msg.what = MSG_CARD_NUMBER;
            msg.obj = cardNo;
            memberQueryHandler.sendMessage(msg);
        }

        @Override
        public void onFail(int code) {
            isSearching = false;
            Log.e(TAG, "读卡失败: " + code);
        }

        @Override
        public void onCrash() {
            isSearching = false;
            Log.e(TAG, "读卡服务异常");
        }
    };

    public LdMagCardReader(Context context, Handler handler) {
        this.memberQueryHandler = handler;
    }

    /**
     * 开始寻卡(等待刷卡)
     */
    public void searchCard() {
        if (isSearching) {
            // A search this object started is stopped before a new one is requested.
            stopSearch();
        }
        try {
            MagCardReader.getInstance().searchCard(mSearchListener);
            // Set only after the request succeeds; on RequestException the flag stays false.
            isSearching = true;
        } catch (RequestException e) {
            Log.e(TAG, "无法启动磁条卡读卡器: " + e.getMessage());
        }
    }

    /**
     * 停止寻卡
     */
    public void stopSearch() {
        if (!isSearching) {
            return;
        }
        // Cleared before the call, so the flag reads false even if stopping fails.
        isSearching = false;
        try {
            MagCardReader.getInstance().stopSearch();
        } catch (RequestException e) {
            Log.e(TAG, "停止寻卡失败: " + e.getMessage());
        }
    }

    // 卡号取二磁道(含分隔符时取分隔符前的主账号), 二磁道为空时依次取三、一磁道
    private String getCardNo(boolean[] hasTrack, String[] track) {
        if (hasTrack == null || track == null) {
            return null;
        }
        // Indexes into the track arrays: second track first, then third, then first. With only
        // tracks 0 and 2 present, track 2 is used.
        int[] order = {1, 2, 0};
        for (int i : order) {
            if (i < hasTrack.length && i < track.length && hasTrack[i] && !TextUtils.isEmpty(track[i])) {
                // The first track is returned as trimmed text with no PAN extraction; for the
                // others, an empty result from CardUtils.getPan falls back to the trimmed track.
                String pan = (i == 0) ? null : CardUtils.getPan(track[i]);
                return TextUtils.isEmpty(pan) ? track[i].trim() : pan;
            }
        }
        return null;
    }
}
