package kankan.wheel.widget;

/** Part of a small replacement for the android-wheel picker, which can't be had here. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
