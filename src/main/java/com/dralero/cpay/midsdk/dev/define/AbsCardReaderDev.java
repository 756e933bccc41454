/*
 * Base for card reader devices that turns card events into listener callbacks on the main thread.
 * Subclasses call the protected report methods, such as findIcCard or timeout, from any thread.
 * Each posts a message code through MessageSender to the handler. handleMessage then plays a
 * success or failure sound when the toggle is on and calls the matching CardReaderListener method.
 * The listener field must be set before events arrive, since messages handled with no listener are
 * dropped, sound included.
 */
package com.dralero.cpay.midsdk.dev.define;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.MessageSender;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.cpay.midsdk.dev.define.system.SoundEffectManager;

/**
 * ICardReaderDev抽象类，实现读卡器相关方法。
 *
 */

public abstract class AbsCardReaderDev implements ICardReaderDev {

    /**
     * Stays null when DeviceFactory has no context at construction, and MessageSender then drops
     * every report.
     */
    protected Handler handler;
    protected CardReaderListener listener;
    /**
     * Read when each message is handled, so toggleSoundEffect also affects events already queued
     * but not yet dispatched.
     */
    protected boolean soundEffectToggle = true;
    protected SoundEffectManager soundManager;

    protected AbsCardReaderDev() {
        this.soundManager = SoundEffectManager.getInstance(DeviceFactory.getContext());
        initHandler();
    }

    private void initHandler() {
        if (DeviceFactory.getContext() == null) {
            return;
        }

        handler = new Handler(DeviceFactory.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (listener == null) {
                    return;
                }

                int what = msg.what;

                Bundle data = msg.getData();
                // Absent keys read back as null card info, error code 0 and null error text; only
                // error messages carry a code and text.
                CardInfo info = data == null ? null : (CardInfo) data.getSerializable(MessageSender.KEY_CARD_INFO);
                int errorCode = data == null ? 0 : data.getInt(MessageSender.KEY_ERROR_CODE);
                String errorInfo = data == null ? "" : data.getString(MessageSender.KEY_ERROR_INFO);

                switch (what) {
                    // Code 256 comes from findIcCard and findRFCard; 257 and 258 take the same
                    // path, with success sound and onSuccess.
                    case 256:
                    case 257:
                    case 258:
                        if (soundEffectToggle) {
                            soundManager.playSuccess();
                        }
                        listener.onSuccess(info);
                        break;

                    case 261:
                        // 磁条卡刷卡失败且可重刷,此时不播报刷卡失败音效
                        listener.onFailure();
                        break;

                    // Timeout, cancel and error codes 259, 260 and 262 each play the failure sound
                    // before their callback, unlike the retryable 261.
                    case 259:
                        if (soundEffectToggle) {
                            soundManager.playFailure();
                        }
                        listener.onTimeout();
                        break;

                    case 260:
                        if (soundEffectToggle) {
                            soundManager.playFailure();
                        }
                        listener.onCanceled();
                        break;

                    case 262:
                        if (soundEffectToggle) {
                            soundManager.playFailure();
                        }
                        // Code 262 is the only case whose callback uses the bundle's error code
                        // and text.
                        listener.onError(errorCode, errorInfo);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void toggleSoundEffect(boolean isOn) {
        soundEffectToggle = isOn;
    }

    public boolean isSoundEffectOn() {
        return soundEffectToggle;
    }

    /**
     * 根据枚举，获取本机支持哪些刷卡方式.
     *
     * @param readCardType
     * @return [是否支持刷卡，是否支持插卡，是否支持挥卡]
     */
    protected Boolean[] cardSupport(EnumReadCardType readCardType) {
        // Entries are boxed and start as null, so a type reaching the default branch returns three
        // nulls rather than false, and a null type throws at the switch. E.g. SWIPE_SWING gives
        // [swipe, insert, wave] = [true, false, true].
        Boolean support[] = new Boolean[3];

        switch (readCardType) {
            case SWIPE:
                support[0] = true;
                support[1] = false;
                support[2] = false;
                break;

            case INSERT:
                support[0] = false;
                support[1] = true;
                support[2] = false;
                break;

            case SWING:
                support[0] = false;
                support[1] = false;
                support[2] = true;
                break;

            case SWIPE_INSERT:
                support[0] = true;
                support[1] = true;
                support[2] = false;
                break;
            case SWIPE_SWING:
                support[0] = true;
                support[1] = false;
                support[2] = true;
                break;
            case INSERT_SWING:
                support[0] = false;
                support[1] = true;
                support[2] = true;
                break;

            case ALL:
                support[0] = true;
                support[1] = true;
                support[2] = true;
                break;
            default:
                break;
        }
        return support;
    }

    /**
     * 刷磁条卡失败.
     */
    protected void swipeCardFail() {
        // Code 261 maps to onFailure, the one failure callback that plays no sound.
        MessageSender.sendMessage(handler, 261);
        logger.warn(TAG, "刷磁条卡失败，可重新刷卡！");
    }

    /**
     * 找到一张IC卡
     */
    protected void findIcCard() {
        // IC and RF cards both send code 256, so the listener tells them apart only by the
        // CardInfo card type.
        CardInfo info = new CardInfo(EnumCardType.IC_CARD);
        MessageSender.sendMessage(handler, 256, MessageSender.KEY_CARD_INFO, info);
        logger.verbose(TAG, "检测到IC卡：" + info.toString());
    }

    /**
     * 找到一张非接（闪付）
     */
    protected void findRFCard() {
        CardInfo info = new CardInfo(EnumCardType.RF_CARD);
        MessageSender.sendMessage(handler, 256, MessageSender.KEY_CARD_INFO, info);
        logger.verbose(TAG, "检测到非接卡：" + info.toString());
    }

    /**
     * 读卡超时
     */
    protected void timeout() {
        MessageSender.sendMessage(handler, 259);
        logger.warn(TAG, "读卡超时！");
    }

    /**
     * 取消读卡
     */
    protected void canceled() {
        MessageSender.sendMessage(handler, 260);
        logger.warn(TAG, "取消读卡！");
    }

    /**
     * 读卡错误
     */
    protected void error(int errorCode) {
        // The listener always receives ErrorCode.ERR_UNKNOWN with the fixed text; the passed
        // errorCode appears only in the log.
        MessageSender.sendMessage(handler, 262, ErrorCode.ERR_UNKNOWN,
                "未知错误");
        logger.warn(TAG, "读卡错误，错误码：" + errorCode);
    }

    /**
     * 远程服务异常
     */
    protected void remotionException(RemoteException e) {
        // Goes through the same error path as error, but with ErrorCode.ERR_REMOTE_EXP; the
        // exception text goes only to the log.
        MessageSender.sendMessage(handler, 262, ErrorCode.ERR_REMOTE_EXP,
                "远程服务异常");
        logger.warn(TAG, "读卡异常，" + e.toString());
    }
}
