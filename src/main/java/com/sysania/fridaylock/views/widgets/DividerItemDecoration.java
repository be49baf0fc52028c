/*
 * A RecyclerView decoration that paints the given drawable as a horizontal line directly beneath
 * each attached child, as tall as the drawable's intrinsic height. The line spans the list's
 * padded width, or, when inset is set, a width narrowed by the child's own padding.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private boolean inset;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public DividerItemDecoration(Context context, int drawableResId, boolean inset) {
        divider = context.getResources().getDrawable(drawableResId);
        this.inset = inset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only the children currently attached are visited, so the dividers follow the on-screen
        // views, the last one included.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding bottomMargin places the line below the child's margin; getItemOffsets is not
            // overridden, so no space is reserved for it.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            // Inset bounds are recomputed for each child, e.g. parent padding 16 and child padding
            // 8 start the line at x = 24.
            if (inset) {
                left = parent.getPaddingLeft() + child.getPaddingLeft();
                right = parent.getWidth() - child.getPaddingRight();
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
