package com.melvabex.orderalert.library.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list sized to a number of its rows, so it shows them inside the scrolling page around it.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the height to that of the first rows rows and their dividers, measured from the
     * adapter's row views; with animate it grows or shrinks there from the current height.
     */
    public void setListViewHeightBasedOnItems(int rows, boolean animate) {
        ListAdapter adapter = getAdapter();
        int count = Math.min(rows, adapter.getCount());
        int widthSpec = getWidth() > 0
                ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = getDividerHeight() * Math.max(count - 1, 0);
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, this);
            row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }

        if (animate) {
            ValueAnimator animator = ValueAnimator.ofInt(getHeight(), height);
            animator.addUpdateListener(a -> setHeight((int) a.getAnimatedValue()));
            animator.start();
        } else {
            setHeight(height);
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
