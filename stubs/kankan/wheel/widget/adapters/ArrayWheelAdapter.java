/*
 * Stands in for android-wheel's ArrayWheelAdapter (kankan.wheel.widget.adapters), which is not
 * served here. Written from this app's callers only: items shown as text rows, the current one in
 * bold dark text and the others in grey.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

    private final Context mContext;
    private final T[] mItems;
    private int mCurrent;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    /** Marks the item drawn as current. */
    public void setCurrent(int index) {
        mCurrent = index;
    }

    /** A row for the item at index; an index outside the items gives an empty row of the same size. */
    public View getItem(int index) {
        TextView row = new TextView(mContext);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = Math.round(6 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        // One space keeps an empty row as tall as a filled one.
        row.setText(index >= 0 && index < mItems.length ? String.valueOf(mItems[index]) : " ");
        if (index == mCurrent) {
            row.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            row.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.setTextColor(Color.rgb(0x75, 0x75, 0x75));
        }
        return row;
    }
}
