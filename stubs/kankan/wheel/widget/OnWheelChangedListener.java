/*
 * Stands in for android-wheel's OnWheelChangedListener (kankan.wheel.widget), which is not served
 * here. Written from this app's callers only.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

    /** Called when the wheel's current item changes from oldValue to newValue. */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
