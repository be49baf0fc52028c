/*
 * Draws a row or column of page circles for a bound ViewPager and lets the user change pages by
 * tapping or dragging on it. The pager reports scrolling through the page callbacks, which store
 * the current page, scroll offset and scroll state and then redraw. onDraw turns these into circle
 * positions four radii apart, sliding the filled circle with the scroll or, in snap mode, putting
 * it on the selected page. Touches become either taps on the outer thirds, which step one page, or
 * drags passed to the pager as fake drags. Measurement sizes the view to fit every circle, and the
 * current page is kept across saved state.
 */
package com.sysania.fridaylock.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sysania.fridaylock.R;
import com.pelsarix.PageChangeListener;

/**
 * Draws one circle per page; the current page is drawn filled.
 */
public class CustomCirclePagerIndicator extends View implements PageChangeListener {

    /**
     * Values accepted by setOrientation; HORIZONTAL lays circles along the width, VERTICAL along
     * the height.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * pagePaint fills every page circle, strokePaint outlines them and fillPaint draws the circle
     * marking the current page.
     */
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private float radius;
    private boolean isDragging;
    /**
     * Horizontal distance in pixels a finger must travel before a touch becomes a drag.
     */
    private int touchSlop;
    /**
     * X of the last handled move; during a drag each move passes on only the change since this
     * value.
     */
    private float lastMotionX = -1;
    /**
     * Pointer whose X is tracked; -1 means none.
     */
    private int activePointerId = -1;
    private ViewPager viewPager;
    /**
     * Outside listener that gets every page callback after this view handles it, since the pager's
     * own listener slot holds this view.
     */
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * currentPage follows scrolling and places the filled circle when snap is off; selectedPage
     * changes only in onPageSelected or on restore and places it when snap is on.
     */
    private int currentPage;
    private int selectedPage;
    /**
     * Fraction of the way from currentPage toward the next page, as given by onPageScrolled.
     */
    private float positionOffset;
    /**
     * Last state from onPageScrollStateChanged; onPageSelected reads it.
     */
    private int scrollState;
    private int orientation;
    private boolean centered;
    private boolean snap;

    public CustomCirclePagerIndicator(final Context context) {
        this(context, null);
    }

    public CustomCirclePagerIndicator(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    /**
     * The final paints must be assigned before the early return for the layout editor; in edit
     * mode every other field keeps its Java default, so radius is 0. Outside it, each styled
     * attribute falls back to a default from resources.
     */
    public CustomCirclePagerIndicator(final Context context, final AttributeSet attrs,
                                      final int defStyle) {
        super(context, attrs, defStyle);

        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Skip loading attributes in the layout editor
        if (isInEditMode()) {
            return;
        }

        final Resources res = getResources();
        //Load defaults from resources
        final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res
                .getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
                defStyle, 0);

        // Each index selects an entry of R.styleable.CirclePageIndicator; the second argument is
        // used when that attribute is absent.
        centered = typedArray.getBoolean(2, defaultCentered);
        orientation = typedArray.getInt(0, defaultOrientation);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(typedArray.getColor(4, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint
                .setColor(typedArray.getColor(7, defaultStrokeColor));
        strokePaint.setStrokeWidth(
                typedArray.getDimension(8, defaultStrokeWidth));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(typedArray.getColor(3, defaultFillColor));
        radius = typedArray.getDimension(5, defaultRadius);
        snap = typedArray.getBoolean(6, defaultSnap);

        // A background from XML is applied only when present; otherwise the current background
        // stays.
        final Drawable background = typedArray.getDrawable(1);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // The TypedArray is recycled once every attribute is read.
        typedArray.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Uses the platform's paging touch slop, scaled for the screen.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Setters that change only drawing call invalidate; setOrientation requests layout instead,
     * because measurement swaps axes with it.
     */
    public void setCentered(final boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setPageColor(final int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    public void setFillColor(final int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Any value other than HORIZONTAL or VERTICAL throws and leaves the old orientation.
     */
    public void setOrientation(final int orientation) {
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException(
                        "Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public void setStrokeColor(final int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setStrokeWidth(final float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(final float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setSnap(final boolean snap) {
        this.snap = snap;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn without a bound pager or with zero pages.
        if (viewPager == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // When the page count shrank below currentPage, the indicator moves to the last page and
        // skips this pass; setCurrentItem invalidates, so the next pass draws.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int longSize;
        final int longPaddingBefore;
        final int shortPaddingBefore;
        if (orientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            shortPaddingBefore = getPaddingLeft();
        }

        // Circle centers sit four radii apart: one diameter plus a gap of one diameter.
        final float threeRadius = radius * 4;
        final float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        // Centering splits the leftover length equally: width 200, radius 10 and 3 pages give a
        // content length of 60 + 40 = 100 and a first center at 10 + 50 = 60, then 100 and 140.
        // Padding is not used on the long axis in this case.
        if (centered) {
            longOffset = radius + (longSize - count * 2 * radius - (count - 1) * (threeRadius / 2.0f))
                    / 2.0f;
        }

        float dX;
        float dY;

        float pageFillRadius = radius;
        // The fill is shrunk by half the stroke width so it stops at the stroke's inner edge:
        // radius 10 with stroke 2 gives 9, while the stroke covers 9 to 11.
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = longOffset + (iLoop * threeRadius);
            if (orientation == HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = (snap ? selectedPage : currentPage) * threeRadius;
        // Without snap the filled circle slides with the scroll: page 1 at offset 0.5 with radius
        // 10 gives 40 + 20 = 60 past the first center, halfway to page 2. With snap it sits on
        // selectedPage and ignores the offset.
        if (!snap) {
            cx += (positionOffset * threeRadius);
        }
        if (orientation == HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // When the base View handles the event itself, none of the indicator logic runs.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // With no pager or no pages, touches are left unhandled.
        if (viewPager == null || viewPager.getAdapter().getCount() == 0) {
            return false;
        }

        // Masking drops the pointer index bits so the down and up actions of extra fingers match
        // their cases.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastMotionX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat
                        .findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastMotionX;

                // A drag begins once the horizontal distance from lastMotionX exceeds touchSlop;
                // until then lastMotionX stays put, so the distance is measured from where the
                // finger went down.
                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastMotionX = x;
                    // A fake drag is begun on the first dragged move and reused for later ones;
                    // each move scrolls the pager by the same X change.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        try {
                            viewPager.fakeDragBy(deltaX);
                        } catch (Exception e) {
                            // Ignore failures of the fake drag
                        }
                    }
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap: width 300 makes x below 100 go back one page
                // and x above 200 go forward one, within the page range. A cancel in those zones
                // is consumed without changing the page.
                if (!isDragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Any other release or cancel ends the drag and finishes a running fake drag, so
                // the pager can settle.
                isDragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) {
                    try {
                        viewPager.endFakeDrag();
                    } catch (Exception e) {
                        // Ignore failures of the fake drag
                    }
                }
                break;

            // A new finger takes over tracking from its own position.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, index);
                lastMotionX = x;
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // When the tracked finger lifts, tracking moves to the other of the first two
                // pointers: index 1 if the lifted one was 0, otherwise 0.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastMotionX = MotionEventCompat
                        .getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        // Handled events return true so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Binding the same pager again does nothing. The previous pager loses its listener, and a
     * pager without an adapter is rejected, since drawing, touch handling and measurement read its
     * adapter's count.
     */
    public void setViewPager(final ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    /**
     * Moves the pager and the indicator together; it throws before a pager is bound.
     */
    public void setCurrentItem(final int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Stored for onPageSelected, then forwarded.
        scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
        // Each scroll step updates currentPage and the offset, so the unsnapped circle follows the
        // finger.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // During a scroll only snap mode adopts the new page at once; otherwise onPageScrolled
        // already tracks it and selectedPage stays as it was.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            selectedPage = position;
            invalidate();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * Outside code registers here rather than on the pager, whose listener slot this view holds
     * after setViewPager.
     */
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Vertical orientation swaps the axes: the length of the circle row is measured from the
        // height spec and the thin side from the width spec. Only the horizontal branch also
        // records the measured width as the minimum width.
        if (orientation == HORIZONTAL) {
            final int measuredWidth = measureWidth(widthMeasureSpec);
            setMeasuredDimension(measuredWidth, measureHeight(heightMeasureSpec));
            setMinimumWidth(measuredWidth);
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * An EXACTLY spec, or no bound pager, returns the spec size. Otherwise the length of every
     * circle and gap plus padding plus one pixel is used, capped by the spec size under AT_MOST.
     */
    private int measureWidth(final int measureSpec) {
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        int result = View.MeasureSpec.getSize(measureSpec);

        if (viewPager != null && specMode != MeasureSpec.EXACTLY) {
            final int count = viewPager.getAdapter().getCount();
            // Gaps are 2 * radius, as onDraw spaces them. Padding 0, 3 pages and radius 10 give
            // 60 + 40 + 1 = 101.
            final int desired = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius)
                    + ((count - 1) * 2 * radius) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, result);
            } else {
                result = desired;
            }
        }
        return result;
    }

    /**
     * Needs one diameter plus top and bottom padding plus one pixel: radius 10 with no padding
     * gives 21, capped under AT_MOST and replaced by the spec size under EXACTLY.
     */
    private int measureHeight(final int measureSpec) {
        int result = 0;
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // The cast expects a SavedState written by onSaveInstanceState. The saved page becomes
        // both the scroll page and the selected page, so a snapping indicator also gets its
        // position back.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        selectedPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only currentPage is kept; offset, scroll state and orientation are not saved.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * writeToParcel and the Parcel constructor must handle currentPage in the same order, after
     * the base state.
     */
    static class SavedState extends BaseSavedState {
        /**
         * Required by Parcelable; it rebuilds instances through the private Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        int currentPage;

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
