/*
 * Stand-in for the android-wheel (kankan.wheel.widget) adapter interface that a WheelView
 * shows items from (the app's StringWheelAdapter implements it).
 */
package kankan.wheel.widget;

public interface WheelAdapter {

    /** Number of items on the wheel. */
    int getItemsCount();

    /** Text of the item at index, or null if there is none. */
    String getItem(int index);

    /** Maximum item length in characters, used to size the wheel; -1 when unknown. */
    int getMaximumLength();
}
