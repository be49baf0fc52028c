package a.a.a.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the horizontal divider item decoration of a RecyclerView divider library (not
 * served by Maven Central), under the shrunk names the app uses: a line of the given size and
 * colour under every item, inset by the given margin on the left and the right.
 */
public class a_2 extends RecyclerView.ItemDecoration {

    private final int size;
    private final int margin;
    private final Paint paint = new Paint();

    a_2(int size, int margin, int color) {
        this.size = size;
        this.margin = margin;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + size, paint);
        }
    }

    /**
     * Builder: a(dimen) the line size, b(dimen) the left and right margin, e(color) the colour,
     * a() builds the decoration.
     */
    public static class a_3 {
        private final Context context;
        private int size = 1;
        private int margin;
        private int color = 0xFFDDDDDD;

        public a_3(Context context) {
            this.context = context;
        }

        public a_3 a(int sizeRes) {
            size = context.getResources().getDimensionPixelSize(sizeRes);
            return this;
        }

        public a_3 b(int marginRes) {
            margin = context.getResources().getDimensionPixelSize(marginRes);
            return this;
        }

        public a_3 e(int colorRes) {
            color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public a_2 a() {
            return new a_2(size, margin, color);
        }
    }
}
