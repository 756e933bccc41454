/*
 * Month calendar view drawn on a grid of 8 equal rows and 7 columns. The month field holds the
 * first day of the shown month; onDraw lays out the title row, the weekday row and up to six rows
 * of dates from it. A touch release maps to a cell and calls the listener. Tapping the arrows only
 * notifies the listener, and the shown month changes only through monthChange or yearChange.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历控件：
 * 第一行  «(上一年) ‹(上一月) yyyy年 MM月 ›(下一月) »(下一年)
 * 第二行  星期
 * 以下六行为当月日期，点击日期回调 onDayClick(日, "yyyy-MM-dd")
 */
public class CustomCalendar extends View {

	/**
	 * Every touch on a valid cell reaches exactly one of these methods; nothing is called while no
	 * listener is set.
	 */
	public interface onClickListener {
		/** 上一年 */
		void onLeftRowClick();

		/** 下一年 */
		void onRightRowClick();

		/** 上一月 */
		void onLeftRowClickMonth();

		/** 下一月 */
		void onRightRowClickMonth();

		/** 点击标题的年份，dateTime为"yyyy-MM" */
		void onTitleClick(String dateTime, Date d);

		/** 点击标题的月份，currentPosition为月份(0-11) */
		void onClickMonth(int currentPosition);

		/** 点击星期，currentPosition为星期(0:星期日)，dateTime为星期名称 */
		void onWeekClick(int currentPosition, String dateTime);

		/** 点击日期，currentPosition为日，dateTime为"yyyy-MM-dd" */
		void onDayClick(int currentPosition, String dateTime);
	}

	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int COLUMNS = 7;
	/**
	 * Row 0 is the title, row 1 the weekdays, and rows 2 to 7 the dates. The worst case is a first
	 * day on Saturday in a 31-day month, which ends at index 36, in the last row.
	 */
	private static final int ROWS = 8; // 标题 + 星期 + 6行日期

	private onClickListener listener;
	/**
	 * Kept on day 1 so that DAY_OF_WEEK gives the weekday of the month's first day, which drives
	 * the grid offset.
	 */
	private Calendar month; // 当前显示月份的1日
	private float density;

	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint weekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint todayBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);

		titlePaint.setTextAlign(Paint.Align.CENTER);
		// Text sizes are scaled by screen density only.
		titlePaint.setTextSize(16 * density);
		titlePaint.setColor(Color.BLACK);
		weekPaint.setTextAlign(Paint.Align.CENTER);
		weekPaint.setTextSize(13 * density);
		weekPaint.setColor(Color.GRAY);
		dayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setTextSize(14 * density);
		dayPaint.setColor(Color.BLACK);
		todayBgPaint.setColor(Color.parseColor("#FF1E88E5"));
		linePaint.setColor(Color.LTGRAY);
	}

	public void setOnClickListener(onClickListener listener) {
		this.listener = listener;
	}

	/** 月份前后移动 */
	public void monthChange(int change) {
		month.add(Calendar.MONTH, change);
		// Redraw so the grid reflects the moved month.
		invalidate();
	}

	/** 年份前后移动 */
	public void yearChange(int change) {
		month.add(Calendar.YEAR, change);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers 300 dp wide and 8 rows of 40 dp (320 dp) high, and resolveSize fits this to the
		// parent's limits.
		int width = resolveSize((int) (300 * density), widthMeasureSpec);
		int height = resolveSize((int) (40 * density) * ROWS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		// Cells are computed from the actual laid-out size, so drawing and touch mapping always
		// agree.
		return getWidth() / (float) COLUMNS;
	}

	private float cellHeight() {
		return getHeight() / (float) ROWS;
	}

	/** 当月1日是星期几(0:星期日) */
	private int firstDayOffset() {
		// Calendar numbers Sunday as 1, so this yields 0 to 6; a month starting on Wednesday gives
		// 3.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private void drawCenterText(Canvas canvas, String text, float cx, float cy, Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The ascent is negative, so shifting by half of ascent plus descent centres the glyph box
		// on cy rather than placing the baseline there.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cw = cellWidth();
		float ch = cellHeight();

		// 标题
		float cy = ch / 2f;
		// Title centres at 0.5, 1.5, 3.0, 4.5, 5.5 and 6.5 cell widths. The year sits on the
		// boundary between columns 2 and 3, which both count as a year tap.
		drawCenterText(canvas, "«", cw * 0.5f, cy, titlePaint);
		drawCenterText(canvas, "‹", cw * 1.5f, cy, titlePaint);
		drawCenterText(canvas, month.get(Calendar.YEAR) + "年", cw * 3f, cy, titlePaint);
		drawCenterText(canvas, String.format(Locale.getDefault(), "%02d月", month.get(Calendar.MONTH) + 1),
				cw * 4.5f, cy, titlePaint);
		drawCenterText(canvas, "›", cw * 5.5f, cy, titlePaint);
		drawCenterText(canvas, "»", cw * 6.5f, cy, titlePaint);

		// 星期
		cy = ch * 1.5f;
		for (int i = 0; i < COLUMNS; i++) {
			drawCenterText(canvas, WEEK_NAMES[i], cw * (i + 0.5f), cy, weekPaint);
		}
		// Divider under the weekday row, at two row heights.
		canvas.drawLine(0, ch * 2, getWidth(), ch * 2, linePaint);

		// 日期
		Calendar today = Calendar.getInstance();
		boolean isThisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int offset = firstDayOffset();
		for (int day = 1; day <= maxDay; day++) {
			// Example: with offset 3, day 1 has index 3, so column 3, row 2; day 31 has index 33,
			// so column 5 and row 4 of dates (centre at 6.5 row heights).
			int index = offset + day - 1;
			float cx = cw * (index % COLUMNS + 0.5f);
			cy = ch * (index / COLUMNS + 2.5f);
			if (isThisMonth && today.get(Calendar.DAY_OF_MONTH) == day) {
				// The circle radius is 40 percent of the smaller cell side, so it fits in
				// non-square cells.
				canvas.drawCircle(cx, cy, Math.min(cw, ch) * 0.4f, todayBgPaint);
				dayPaint.setColor(Color.WHITE);
				drawCenterText(canvas, String.valueOf(day), cx, cy, dayPaint);
				// dayPaint is shared, so its colour goes back to black for the remaining days.
				dayPaint.setColor(Color.BLACK);
			} else {
				drawCenterText(canvas, String.valueOf(day), cx, cy, dayPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on DOWN is what lets this view receive the matching UP.
				return true;
			case MotionEvent.ACTION_UP:
				performClick();
				// The cell comes from coordinates truncated by cell size; a release outside the
				// view can give a column or row out of range, which onTouchCell rejects.
				onTouchCell((int) (event.getX() / cellWidth()), (int) (event.getY() / cellHeight()));
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void onTouchCell(int column, int row) {
		// Ignores touches outside the 7x8 grid or with no listener set.
		if (listener == null || column < 0 || column >= COLUMNS || row < 0 || row >= ROWS) {
			return;
		}
		if (row == 0) {
			switch (column) {
				case 0:
					listener.onLeftRowClick();
					break;
				case 1:
					listener.onLeftRowClickMonth();
					break;
				case 2:
				case 3:
					// Passes "yyyy-MM" of the shown month, not just the year.
					listener.onTitleClick(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(month.getTime()),
							month.getTime());
					break;
				case 4:
					// Zero-based month, 0 to 11.
					listener.onClickMonth(month.get(Calendar.MONTH));
					break;
				case 5:
					listener.onRightRowClickMonth();
					break;
				default:
					// The default case covers column 6, the next-year arrow.
					listener.onRightRowClick();
					break;
			}
		} else if (row == 1) {
			// The column index doubles as the weekday, with 0 being Sunday.
			listener.onWeekClick(column, WEEK_NAMES[column]);
		} else {
			// Inverse of the drawing index. With offset 3, row 2 column 0 gives -2, a blank cell
			// before day 1, which the range check below ignores.
			int day = (row - 2) * COLUMNS + column - firstDayOffset() + 1;
			if (day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				// Works on a clone so the shown month stays on day 1.
				Calendar c = (Calendar) month.clone();
				c.set(Calendar.DAY_OF_MONTH, day);
				listener.onDayClick(day, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime()));
			}
		}
	}
}
