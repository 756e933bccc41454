/*
 * Polls a scale exposed as a system binder service and reports the current net weight to a
 * caller-supplied callback. The constructor posts two self-rescheduling runnables on a Handler
 * tied to the constructing thread: one retries binding every 5 s while the static iWeight is null,
 * the other reads the scale every 500 ms through doUpdateWeight. readWeight only records the UI
 * handler, callback and precision those polls use, and cancel stops both runnables. A failing poll
 * clears iWeight so the bind runnable reconnects on its next run.
 */
package com.taltetro.cloud.weight;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.widget.Toast;

import com.quarovel.svr.IScaleService;
import com.taltetro.cloud.pos.util.ExtFunc;

public class BaoYinWeight extends WeightBase {
    private float mfPrice = 0;
    private int mCurrentWeight = 0;
    private Handler mHandler = new Handler();
    /**
     * Static, so every instance shares one binding; null means not bound.
     */
    private static IScaleService iWeight = null;
    private static final String SVR_NAME = "minipos.escale";
    private static final int BIND_INTERVAL = 5000;
    private static final int UPDATE_INTERVAL = 500;
    WeightFinishBlock block;
    Handler uiHandler;
    String scalePrecText;


    public Context mContext;
    /**
     * Reposts itself on every run; bindWeightService returns at once while a binding exists.
     */
    private final Runnable mBindService = new Runnable() {
        @Override
        public void run() {
            bindWeightService();
            mHandler.postDelayed(this, BIND_INTERVAL);
        }
    };
    private final Runnable mUpdateWeight = new Runnable() {
        @Override
        public void run() {
            // Catches any Throwable, including RemoteException, and clears the binding so
            // mBindService binds again.
            if (iWeight != null) {
                try {
                    doUpdateWeight();
                } catch (Throwable e) {
                    iWeight = null;
                    e.printStackTrace();
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };


    /**
     * mHandler was built at field initialisation with the no-argument constructor, so the
     * constructing thread must have a looper, and both runnables run on it.
     */
    public BaoYinWeight(Context context) {
        this.mContext = context;
        mHandler.post(mBindService);
        mHandler.post(mUpdateWeight);
    }

    /**
     * Must be called before a poll sees error code 0, because doUpdateWeight posts through
     * uiHandler and calls block; fileName is not used here.
     */
    @Override
    public void readWeight(Handler uiHandler, WeightFinishBlock block,String fileName,String precisionText) {
        this.uiHandler = uiHandler;
        this.block = block;
        scalePrecText = precisionText;
    }

    @Override
    public void cancel() {
        // Stops polling and rebinding; the binding in iWeight is kept.
        mHandler.removeCallbacks(mBindService);
        mHandler.removeCallbacks(mUpdateWeight);
    }


    /**
     * Indexes 0 to 13 of the service array go to Weight unchanged, and index 14 is a capture time.
     */
    Weight getWeight() throws RemoteException {
        int[] weight;
        if (iWeight == null)
            return (null);

        weight = iWeight.getWeight();
        if (weight == null)
            return null;

        // The mask reads the int as unsigned 32-bit uptime milliseconds; captured at uptime 99500
        // and read at 100000, diff is 500, so captureTime becomes wall-clock now minus 500.
        long captureTime = weight[14] & 0xffffffffL;
        long diff = SystemClock.uptimeMillis() - captureTime;
        captureTime = System.currentTimeMillis() - diff;
        return new Weight(
                weight[0], weight[1], weight[2], weight[3], weight[4], weight[5],
                weight[6], weight[7], weight[8], weight[9], weight[10], weight[11],
                weight[12], weight[13], captureTime
        );
    }

    /**
     * Only one message is shown, chosen by checking bits in this order; ec 0x06 shows the 0x02
     * message.
     */
    private void updateErrorCode(int ec) {
        // 显示错误提示
        if ((ec & 0x01) != 0) {
            Toast.makeText(mContext, "打开串口失败", Toast.LENGTH_LONG).show();
        } else if ((ec & 0x02) != 0) {
            Toast.makeText(mContext, "AD通信失败，请检查计价秤是否打开？", Toast.LENGTH_LONG).show();
        } else if ((ec & 0x04) != 0) {
            Toast.makeText(mContext, "未校准或通信故障", Toast.LENGTH_LONG).show();
        } else if ((ec & 0x08) != 0) {
            Toast.makeText(mContext, "AD错误", Toast.LENGTH_LONG).show();
        } else if ((ec & 0x100) != 0) {
            Toast.makeText(mContext, "无法连接秤重服务程序", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only error code 0 reads the weight; a nonzero code skips the callback for this poll.
     */
    private void doUpdateWeight() throws RemoteException {
        Weight weight;
        int ec= iWeight.getErrorCode();
        if (ec == 0) {
            weight = getWeight();
            mCurrentWeight = weight.getNetWeight();
            double postWeight = 0.0;
            // The overload and zero marks only show a toast and leave postWeight at 0, which is
            // still sent to the callback.
            if (weight.getOverLoadMark() != 0) {
                // 过载
                Toast.makeText(mContext, "过载", Toast.LENGTH_LONG).show();
            } else {
                if (weight.getOpenZeroHighMark() != 0) {
                    //零点高
                    Toast.makeText(mContext, "零点高", Toast.LENGTH_LONG).show();
                } else {
                    if (weight.getOpenZeroLowMark() != 0) {
                        //零点低
                        Toast.makeText(mContext, "零点低", Toast.LENGTH_LONG).show();

                    } else {
                        //重量正常
                        int pointnumber = weight.getPointnumber();    //小数点的位数
                        String xTxtScaleNet = "";
                        double scaleNet = 0;
                        // pointnumber is the number of decimal places: 1 turns raw 1234 into
                        // 123.4, 3 turns 1234 into 1.234, and any other value leaves postWeight at
                        // 0.
                        if (pointnumber == 1) {
                            xTxtScaleNet = String.format("%d", mCurrentWeight);  //净重
                            String xTxtUsedtare = String.format("%d", weight.getTareWeight());  //皮重
                            String xTxtCost = String.format("%.3f", mfPrice * mCurrentWeight);
                            postWeight = mCurrentWeight / 10.0;


                        } else if (pointnumber == 3) {
                            scaleNet = mCurrentWeight / 1000.0;
                            xTxtScaleNet = String.format("%.3f", scaleNet);  //净重
                            String xTxtUsedtare = String.format("%.3f", scaleNet);  //皮重
                            float xAmount = mfPrice * mCurrentWeight / 1000.0F;
                            String xTxtCost =  String.format("%.2f", xAmount);
                            totalmoney=mfPrice * mCurrentWeight / (1000.0);
                            postWeight = scaleNet;
                        } else {
                            xTxtScaleNet = String.valueOf(pointnumber);

                        }


                    }
                }
            }

            // Rounded to the number of decimal places parsed from scalePrecText.
            final double finalPostWeight = ExtFunc.decimalRound(postWeight, ExtFunc.ParseInt(scalePrecText));

            // A negative reading zeroes the scale, but the callback still receives this negative
            // value.
            if (finalPostWeight<0){
                iWeight.setZero();
            }

            // Posted on every successful poll, even when the weight has not changed.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    block.doWork(true, finalPostWeight,null);
                }
            });
        }

    }


    private void bindWeightService() {
        // Looks the service up by name; a null binder becomes a RemoteException that is caught,
        // leaving iWeight null so the next 5 s run retries. A successful bind also zeroes the
        // scale.
        if (iWeight == null) {
            try {
                IBinder binder = ServiceManager.getService(SVR_NAME);
                if (binder == null) {
                    throw new RemoteException("failed to connect to " + SVR_NAME);
                }
                iWeight = IScaleService.Stub.asInterface(binder);
                iWeight.setZero();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    double totalmoney=0;
}
