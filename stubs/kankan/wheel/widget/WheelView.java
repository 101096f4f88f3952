/*
 * Stands in for android-wheel's WheelView (kankan.wheel.widget), which is not served here.
 * Written from this app's callers only. It shows three rows, the items before, at and after the
 * current one, with the current row on the highlight background. A tap on the upper or lower row,
 * or a fling down or up, moves one item back or forward, and the changing listeners hear of it.
 */
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.R;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Extends LinearLayout and builds three child rows, unlike android-wheel's WheelView, which is a
 * plain View that draws its items itself and shows five of them by default.
 */
public class WheelView extends LinearLayout {

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final GestureDetector mGestures;
    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem;
    private int mValueBackground = R.drawable.wheel_val;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.wheel_bg);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (e.getY() < getHeight() / 3f) {
                    setCurrentItem(mCurrentItem - 1);
                } else if (e.getY() > getHeight() * 2f / 3f) {
                    setCurrentItem(mCurrentItem + 1);
                }
                return true;
            }

            // Moves exactly one item whatever the fling's speed, unlike android-wheel, which keeps
            // the wheel scrolling by an amount that grows with the velocity.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling brings the item above into the middle, as a turning wheel would.
                setCurrentItem(mCurrentItem + (velocityY > 0 ? -1 : 1));
                return true;
            }
        });
    }

    /** Type 2 uses the custom backgrounds; any other type the plain ones. */
    public void setType(int type) {
        setBackgroundResource(type == 2 ? R.drawable.wheel_bg_custom : R.drawable.wheel_bg);
        mValueBackground = type == 2 ? R.drawable.wheel_val_custom : R.drawable.wheel_val;
        buildRows();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        buildRows();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index) {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        buildRows();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void buildRows() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        mAdapter.setCurrent(mCurrentItem);
        for (int i = mCurrentItem - 1; i <= mCurrentItem + 1; i++) {
            View row = mAdapter.getItem(i);
            if (i == mCurrentItem) {
                row.setBackgroundResource(mValueBackground);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking the wheel's vertical flings.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mGestures.onTouchEvent(event);
    }
}
