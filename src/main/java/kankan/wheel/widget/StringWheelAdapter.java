/*
 * Wheel adapter that serves the listItem text of each DateObject by index; the maximum length is
 * taken as given.
 */
package kankan.wheel.widget;

import java.util.ArrayList;

/**
 * 以DateObject列表为内容的滚轮适配器
 */
public class StringWheelAdapter implements WheelAdapter {
	private ArrayList<DateObject> list;
	private int length; //最大长度

	public StringWheelAdapter(ArrayList<DateObject> list, int length) {
		this.list = list;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes, and any index when the list is null, return null.
		if (index >= 0 && index < getItemsCount()) {
			return list.get(index).listItem;
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
