/*
 * Draws a vertical strip of the letters A to Z plus '#' and maps a finger's vertical position to
 * one of those 27 slots. It also shows the current letter in a floating popup beside the strip.
 * dispatchTouchEvent records the highlighted slot and the touch y, then shows the popup at once or
 * through mHandler, and showPreview turns that y into screen coordinates. The listener hears only
 * about the letter under the finger when it lifts. The same Handler later blanks the popup text
 * and, when auto-hide is on, makes the whole strip invisible.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.pos.R;

public class IndexBar extends View {

    private static char[] indexLetters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};
    /**
     * Index of the highlighted slot, or -1 when no finger is down; onDraw paints that slot blue
     * and fake-bold.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mPreviewText;
    private PopupWindow mPreviewPopup;
    /**
     * 预览TextView的Y坐标
     */
    private int mPopupPreviewY;
    /**
     * 位置坐标
     */
    private final int[] mCoordinates = new int[2];

    /**
     * 预览图的高宽
     */
    private int mPreviewHeight = 80;
    /**
     * 预览图x位置
     */
    private int mPopupPreviewX = 0;

    public interface OnTouchIndexLetterChangeListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchIndexLetterChangeListener onTouchIndexLetterChangeListener;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the preview TextView once and installs it as the popup's content; with no
     * background and touchable turned off, the popup only displays the letter and receives no
     * touches.
     */
    public IndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPreviewPopup = new PopupWindow(context);
        mPreviewText = (TextView) inflate.inflate(R.layout.index_preview, null);
        mPreviewPopup.setContentView(mPreviewText);
        mPreviewPopup.setBackgroundDrawable(null);
        mPreviewPopup.setTouchable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer slot height: on a 540 px tall bar each of the 27 letters gets 20 px, and any
        // remainder is left empty at the bottom.
        int dh = height / (indexLetters.length);// 获取每一个字母的高度

        for (int i = 0; i < indexLetters.length; i++) {
            paint.setColor(getResources().getColor(R.color.text_color));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(12);
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.blue_color));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(String.valueOf(indexLetters[i])) / 2;// X坐标
            // The baseline sits at the bottom of each slot, so letter 0 is drawn on y = dh rather
            // than on the top edge.
            float yPos = dh * i + dh;// Y坐标
            canvas.drawText(String.valueOf(indexLetters[i]), xPos, yPos, paint);
            // Reset clears the highlight colour and fake bold so they don't carry over to the next
            // letter; the loop sets every other attribute again at its start.
            paint.reset();// 重置画笔
        }

    }

    //设置可以自动隐藏看理索引条
    public void autoHideWithAfterTime(boolean isidle)
    {
        // Read only on finger lift and in setVisibility; turning it off stops new hide messages
        // but leaves one already queued in mHandler.
        this.isAutoHide= isidle;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = (int) event.getY();
        final int oldChoose = choose;
        final OnTouchIndexLetterChangeListener listener = onTouchIndexLetterChangeListener;
        // Maps the touch to a slot by its share of the height: y = 100 on a 540 px bar gives 100 /
        // 540 * 27 = 5, the letter F. The int cast truncates toward zero, so a touch slightly
        // above the top still yields 0; other out-of-range values are handled per action below.
        int c = (int) (y / getHeight() * indexLetters.length);//y表示按下位置占索引条总高的百分比
        // Raw view-relative y; showPreview adds the view's screen offset to it, so it must be set
        // before each preview is shown.
        mPopupPreviewY = (int) y;
        switch (action) {
            // On lift the highlight clears and the slot is clamped to 0..26, so a release above or
            // below the bar still reports A or #.
            case MotionEvent.ACTION_UP:
                choose = -1;
                if (c < 0)//超出顶部位置
                 {
                    c= 0;
                 }
                else if (c >= indexLetters.length)//超出底部位置
                {
                    c= indexLetters.length - 1;
                }

                if (listener != null) {
                    listener.onTouchingLetterChanged(getPreviewText(c));
                }

                invalidate();

                // Cancels a preview still waiting to be shown and blanks the popup text after 70
                // ms; with auto-hide on, the whole bar becomes invisible 3 s later unless a new
                // touch removes that message.
                mHandler.removeMessages(MSG_SHOW_PREVIEW);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVE_PREVIEW), DELAY_AFTER_PREVIEW);
                if (isAutoHide) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE), HIDE_AFTER_PREVIEW);
                }
                break;
            // Down, move and every other action: only a change to a valid slot does anything, so
            // staying on one letter or dragging off the bar keeps the current preview.
            default:
                if (oldChoose != c) {
                    if (c >= 0 && c < indexLetters.length) {
                        choose = c;
                        // Pending blanking and hiding are cancelled so the bar and its preview
                        // stay up while the finger moves.
                        mHandler.removeMessages(MSG_REMOVE_PREVIEW);
                        mHandler.removeMessages(MSG_HIDE);
                        // A preview already on screen is updated at once; otherwise showing is
                        // queued with the slot in arg1, after DELAY_BEFORE_PREVIEW.
                        if (mPreviewPopup.isShowing() && mPreviewText.getVisibility() == View.VISIBLE) {
                            showPreview(c);
                        } else {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_PREVIEW, c, 0), DELAY_BEFORE_PREVIEW);
                        }
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event so the bar keeps receiving the whole gesture.
        return true;
    }

    private String getPreviewText( int item) {
        return String.valueOf(indexLetters[item]);
    }

    private void showPreview(int item) {
        PopupWindow pop = mPreviewPopup;
        mPreviewText.setCompoundDrawables(null, null, null, null);
        mPreviewText.setText(getPreviewText(item));
        mPreviewText.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Width is the fixed 80 px from mPreviewHeight; height is whatever the text needs when
        // measured without limits.
        int popupWidth = mPreviewHeight;
        int measuredHeight = mPreviewText.getMeasuredHeight();
        ViewGroup.LayoutParams lp = mPreviewText.getLayoutParams();
        if (lp != null) {
            lp.width = popupWidth;
            lp.height = measuredHeight;
        }

        getLocationOnScreen(mCoordinates);
        mPopupPreviewX = mCoordinates[0];
        mPopupPreviewY += mCoordinates[1];
        // Places the popup 1.2 widths left of the bar and centres it vertically on the finger:
        // with the bar at screen x 1000 and an 80 px width, x becomes 1000 - 96 = 904.
        mPopupPreviewX -= 1.2 * popupWidth;
        mPopupPreviewY -= measuredHeight / 2;
        mHandler.removeMessages(MSG_REMOVE_PREVIEW);
        // A popup that is already showing is moved and resized in place rather than shown a second
        // time.
        if (pop.isShowing()) {
            pop.update(mPopupPreviewX, mPopupPreviewY, popupWidth, measuredHeight);
        } else {
            pop.setWidth(popupWidth);
            pop.setHeight(measuredHeight);
            pop.showAtLocation(this, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
        }
        // Needed because MSG_REMOVE_PREVIEW only makes the text invisible and never dismisses the
        // popup.
        mPreviewText.setVisibility(View.VISIBLE);
    }

    private boolean isAutoHide=true;

    public boolean isAutoHide() {
        return isAutoHide;
    }

    public void setOnTouchIndexLetterChangeListener(
            OnTouchIndexLetterChangeListener onTouchingLetterChangedListener) {
        this.onTouchIndexLetterChangeListener = onTouchingLetterChangedListener;
    }

    /**
     * 为 IndexBar 设置显示判定当前索引的 TextView
     */
    public void setTextView(TextView mTextDialog) {
        // Replaces the TextView that showPreview fills and the remove message hides; the popup's
        // content view set in the constructor is left as it is.
        this.mPreviewText = mTextDialog;
    }

    /**
     * Milliseconds before an idle bar hides itself; the two delays below are the waits before
     * blanking and before showing the preview.
     */
    public static final long HIDE_AFTER_PREVIEW = 3000;
    private static final long DELAY_AFTER_PREVIEW = 70;
    private static final long DELAY_BEFORE_PREVIEW = 0;

    private static final int MSG_SHOW_PREVIEW = 1;
    private static final int MSG_REMOVE_PREVIEW = 2;
    private static final int MSG_HIDE = 3;

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Making the bar visible starts the 3 s auto-hide countdown; the MSG_HIDE handler calls
        // this with INVISIBLE, which schedules nothing.
        if (visibility == View.VISIBLE && isAutoHide) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE), HIDE_AFTER_PREVIEW);
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the view and runs its view calls on that thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    showPreview(msg.arg1);
                    break;
                case MSG_REMOVE_PREVIEW:
                    mPreviewText.setVisibility(View.INVISIBLE);
                    break;
                case MSG_HIDE:
                    setVisibility(View.INVISIBLE);
                    break;

            }
        }

    };

}
