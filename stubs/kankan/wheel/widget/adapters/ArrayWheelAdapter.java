package kankan.wheel.widget.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/** Part of a small replacement for the android-wheel picker, which can't be had here: the wheel's items. */
public class ArrayWheelAdapter<T> extends ArrayAdapter<T> {
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }
}
