package kankan.wheel.widget;

import java.util.Calendar;

/**
 * 时间选择滚轮的一项：年、月、日、时或分，listItem为显示文字（如 "2018年"、"5月"、"12日"、"8时"、"30分"）
 */
public class DateObject {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	public String listItem = "";

	/**
	 * 年
	 *
	 * @param year 年份
	 * @param type 项类型（年）
	 */
	public DateObject(int year, int type) {
		this.year = year;
		this.listItem = year + "年";
	}

	/**
	 * 月或日，超出范围的按下一轮计算
	 *
	 * @param month 月份，为-1时表示日
	 * @param day   日，为-1时表示月
	 * @param type  1:月 0:日
	 */
	public DateObject(int month, int day, int type) {
		if (type == 1 && month != -1) {
			this.month = (month - 1) % 12 + 1;
			this.listItem = this.month + "月";
		} else if (day != -1) {
			int maxDayOfMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
			this.day = (day - 1) % maxDayOfMonth + 1;
			this.listItem = this.day + "日";
		}
	}

	/**
	 * 时或分，超出范围的按下一轮计算
	 *
	 * @param hour       小时，为-1时表示分钟
	 * @param minute     分钟，为-1时表示小时
	 * @param isHourType true:小时 false:分钟
	 */
	public DateObject(int hour, int minute, boolean isHourType) {
		if (isHourType && hour != -1) {
			this.hour = hour % 24;
			this.listItem = this.hour + "时";
		} else if (!isHourType && minute != -1) {
			this.minute = minute % 60;
			this.listItem = this.minute + "分";
		}
	}
}
