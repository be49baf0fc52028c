/*
 * Turns a Switch into a lock control. The track is a bitmap showing the lock's name and, when the
 * lock reports low battery, a warning line. The thumb is one of four lock icons, chosen from the
 * lock's status, its remote flag and its orientation. Touch handling decides on each press whether
 * the thumb is being dragged, passes drag positions to the Lock as a rotation, and on release or a
 * short tap settles the checked state and calls completeRotation. The static setters act only when
 * the new value differs, and animateThumb pulses the thumb until stopAnimation ends it. setLock
 * must run before any touch, click or status update, because each of them reads the lock.
 */
package com.sysania.fridaylock.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.utils.FontHelper;

import java.util.ArrayList;

public class LockSwitch extends Switch {

    /**
     * loadIcons fills both lists in the same fixed order: index 0 is the red lock, 1 the open red
     * lock, 2 the green lock and 3 the grey lock. getIcon picks the remote list for remote locks.
     */
    private final ArrayList<Drawable> normalIcons = new ArrayList<>();
    private final ArrayList<Drawable> remoteIcons = new ArrayList<>();
    /**
     * A copy of the listener kept alongside the superclass's own, so setCheckedQuietly can detach
     * the listener and then restore it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private ObjectAnimator thumbAnimator;
    /**
     * The time and x position of the press. On release, a move of under 10 px within 200 ms counts
     * as a tap.
     */
    private long touchStartTime;
    private float touchStartX;
    private Lock lock;
    /**
     * Set on ACTION_DOWN only when the press lands on the thumb's end of the track; up and cancel
     * clear it.
     */
    private boolean dragging;
    private boolean dimmed;
    private boolean lowBattery;
    private boolean forceStatus;

    public LockSwitch(Context context) {
        super(context);
        init();
    }

    public LockSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Redraws the track only when the flag changes. drawTrack itself reads the low-battery state
     * from the lock.
     */
    public static void setLowBattery(LockSwitch view, boolean lowBattery) {
        if (lowBattery != view.lowBattery) {
            view.lowBattery = lowBattery;
            view.drawTrack();
        }
    }

    /**
     * When exactly one of reversed and upside-down is set, checked means "closed"; otherwise
     * checked means "open". The switch is changed quietly and refreshed only when it disagrees
     * with the status. In every case the lock's rotation is then completed with the final checked
     * state.
     */
    public static void setLockStatus(LockSwitch view, String lockStatus) {
        if (view.lock.isReversed() && !view.lock.isUpsideDown() || //
                !view.lock.isReversed() && view.lock.isUpsideDown()) {
            if (view.isChecked() != lockStatus.equals("closed")) {
                view.setCheckedQuietly(lockStatus.equals("closed"), true);
                view.refreshState();
            }
        } else {
            if (!view.getLock().getStatus().equals(lockStatus) //
                    || view.isChecked() != lockStatus.equals("open")) {
                view.setCheckedQuietly(lockStatus.equals("open"), true);
                view.refreshState();
            }
        }
        view.lock.completeRotation(view.isChecked());
    }

    public static void setDimmed(LockSwitch view, boolean dimmed) {
        if (dimmed != view.dimmed) {
            view.dimmed = dimmed;
            view.refreshState();
        }
    }

    public static void setForceStatus(LockSwitch view, boolean forceStatus) {
        if (forceStatus != view.forceStatus) {
            view.forceStatus = forceStatus;
            view.setThumbForStatus(view.getLock().getStatus());
            view.invalidate();
        }
    }

    /**
     * Ending the pulse first runs its end handler, which sets an icon of its own. Doing that
     * before choosing the icon here makes this icon the one that stays. An inactive lock gets the
     * grey icon and is disabled.
     */
    private void refreshState() {
        stopAnimation();
        if (lock.isActive()) {
            setThumbForStatus(lock.getStatus());
        } else {
            setThumbDrawable(getIcon(3));
        }
        setEnabled(lock.isActive());
    }

    /**
     * Uses the normal list while no lock is attached, as happens during init.
     */
    private Drawable getIcon(int pos) {
        return (lock != null && lock.isRemote() ? remoteIcons : normalIcons).get(pos);
    }

    private void init() {
        loadIcons();
        // Sets the switch width to the screen width minus the right-padding dimension taken twice;
        // drawTrack sizes its bitmap to this width.
        setSwitchMinWidth((int) (getResources().getDisplayMetrics().widthPixels //
                - 2 * getResources().getDimension(R.dimen.lock_padding_right)));
        setEnabled(false);
        setBackgroundResource(R.drawable.bg_switch_track);
        setChecked(false);
        setThumbDrawable(getIcon(3));
        // After every click, reports the final checked state to the lock, so the lock must already
        // be set.
        setOnClickListener(v -> lock.completeRotation(isChecked()));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasChecked = isChecked();
        // The Switch itself only sees the press and drags of the thumb; other events are consumed here
        boolean ret = ev.getAction() != MotionEvent.ACTION_DOWN && (ev.getAction() == MotionEvent.ACTION_DOWN || !dragging)
                ? true : super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The icon height serves as the thumb's width. When unchecked or disabled, a press
            // counts as a drag only if its x is at most offset plus the view's own x. When
            // checked, it counts only within offset of the right edge: with offset 120 and width
            // 900, ev.getX() must be at least 780.
            int offset = getIcon(0).getMinimumHeight();
            if (!isEnabled() || !isChecked()) {
                dragging = getX() + offset - ev.getX() >= 0;
            } else {
                dragging = getWidth() - offset - ev.getX() <= 0;
            }
            touchStartX = ev.getX();
            touchStartTime = System.currentTimeMillis();
            // Marks the lock as animating for the whole gesture; only the ACTION_UP branch clears
            // the flag.
            lock.setAnimating(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                lock.setRotation(computeRotation(ev.getX()));
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            lock.setAnimating(false);
            // handleRelease runs after a drag, or after a tap of under 10 px travel in under 200
            // ms.
            if (dragging || //
                    (distance(touchStartX, ev.getX()) < 10 && System.currentTimeMillis() - touchStartTime < 200)) {
                handleRelease(wasChecked, ev);
            }
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled drag still settles the checked state from the cancel event's position.
            if (dragging) {
                handleRelease(wasChecked, ev);
            }
            dragging = false;
        }
        return ret;
    }

    /**
     * Clamps x between the view's x and its width, scales it to 0..90, then maps it by
     * orientation. Example with width 900 and evX 300: the scaled value is 30. An upright normal
     * lock gets 60, an upright reversed lock -30, and an upside-down reversed lock 60.
     */
    private int computeRotation(float evX) {
        int rotation;
        if (evX > getWidth()) {
            evX = getWidth();
        }
        if (evX < getX()) {
            evX = getX();
        }
        rotation = (int) (evX * 90 / getWidth());
        if (lock.isReversed()) {
            return (!lock.isUpsideDown() ? -rotation : 90 - rotation);
        } else {
            return (!lock.isUpsideDown() ? 90 - rotation : -rotation);
        }
    }

    private int distance(float f1, float f2) {
        return (int) (Math.abs(f1 - f2));
    }

    /**
     * If super.onTouchEvent already toggled the state, the lock is simply told the new state.
     * Otherwise the release position decides. With width 900 and x 0, an unchecked switch stays
     * unchecked below 300 and becomes checked from 300 on. A checked switch stays checked above
     * 600 and becomes unchecked otherwise. The second argument to setCheckedQuietly is true only
     * when the state is kept, so the listener runs only on a real change.
     */
    private void handleRelease(boolean wasChecked, MotionEvent ev) {
        if (isChecked() == wasChecked) {
            boolean newState;
            if (!wasChecked) {
                newState = ev.getX() < (getWidth() + getX() * 2) / 3;
                setCheckedQuietly(!newState, newState);
                lock.completeRotation(!newState);
            } else {
                newState = (ev.getX() > (getWidth() + getX() * 2) * 2 / 3);
                setCheckedQuietly(newState, newState);
                lock.completeRotation(newState);
            }
        } else {
            lock.completeRotation(isChecked());
        }
    }

    private void loadIcons() {

        normalIcons.add(loadDrawable(R.drawable.ic_red_lock));//0
        normalIcons.add(loadDrawable(R.drawable.ic_red_lock_open));//1
        normalIcons.add(loadDrawable(R.drawable.ic_green_lock));//2
        normalIcons.add(loadDrawable(R.drawable.ic_grey_lock));//3

        remoteIcons.add(loadDrawable(R.drawable.ic_red_lock_r));//0
        remoteIcons.add(loadDrawable(R.drawable.ic_red_lock_open_r));//1
        remoteIcons.add(loadDrawable(R.drawable.ic_green_lock_r));//2
        remoteIcons.add(loadDrawable(R.drawable.ic_grey_lock));//3
    }

    /**
     * mutate gives this drawable its own state, so the alpha pulse on one thumb does not appear on
     * other users of the same resource.
     */
    private Drawable loadDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.mutate();
        return drawable;
    }

    /**
     * "closed" maps to the red lock, any other non-empty status to the green lock, and null or
     * empty to the grey lock.
     */
    public void setThumbForStatus(String lockStatus) {
        if (!TextUtils.isEmpty(lockStatus)) {
            if (lockStatus.equals("closed")) {
                setThumbDrawable(getIcon(0));
            } else {
                setThumbDrawable(getIcon(2));
            }
        } else {
            setThumbDrawable(getIcon(3));
        }
    }

    /**
     * The old end listener is removed before the old animator is ended, so that handler cannot
     * swap the icon. The open red icon is shown when the checked state is the one setLockStatus
     * maps to "open". The thumb's alpha then pulses between 150 and 255.
     */
    public void animateThumb() {
        clearAnimationListener();
        stopAnimation();
        lock.setAnimating(true);
        if (lock.isReversed() && !lock.isUpsideDown() || //
                !lock.isReversed() && lock.isUpsideDown()) {
            if (!isChecked()) {
                setThumbDrawable(getIcon(1));
            }
        } else {
            if (isChecked()) {
                setThumbDrawable(getIcon(1));
            }
        }
        thumbAnimator = ObjectAnimator.ofPropertyValuesHolder(getThumbDrawable(), PropertyValuesHolder.ofInt("alpha", 150, 255));
        thumbAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                thumbAnimator.setDuration(500);
                thumbAnimator.setInterpolator(new LinearInterpolator());
                thumbAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                thumbAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restores full opacity and picks the final icon by the same orientation rule as
                // setLockStatus: green for the open state, red for the closed one.
                getThumbDrawable().setAlpha(255);

                if (lock.isReversed() && !lock.isUpsideDown() || //
                        !lock.isReversed() && lock.isUpsideDown()) {
                    setThumbDrawable(getIcon(isChecked() ? 0 : 2));
                } else {
                    setThumbDrawable(getIcon(isChecked() ? 2 : 0));
                }
                // The listener is removed before the zero-length reverse, so the reverse's own end
                // does not run this handler again.
                animator.removeListener(this);
                animator.setDuration(0);
                ((ObjectAnimator) animator).reverse();
                refreshDrawableState();
                lock.setAnimating(false);
            }
        });
        thumbAnimator.start();
    }

    /**
     * Acts only while the lock is animating. It removes the first registered listener, which is
     * the end handler that animateThumb adds.
     */
    private void clearAnimationListener() {
        if (lock.isAnimating() && thumbAnimator != null //
                && thumbAnimator.getListeners() != null) {
            thumbAnimator.removeListener(thumbAnimator.getListeners().get(0));
        }
    }

    /**
     * Ending the animator runs its end handler if that handler is still attached; the alpha is
     * reset to 255 either way.
     */
    public void stopAnimation() {
        if (thumbAnimator != null) {
            thumbAnimator.end();
            getThumbDrawable().setAlpha(255);
        }
        lock.setAnimating(false);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        checkedChangeListener = listener;
    }

    /**
     * The animate flag controls only the listener: when it is true, the listener is detached
     * around setChecked so no callback fires. The local copy is needed because the detaching call
     * also clears checkedChangeListener through the override above.
     */
    public void setCheckedQuietly(boolean checked, boolean animate) {
        CompoundButton.OnCheckedChangeListener listener = checkedChangeListener;
        if (animate && checkedChangeListener != null) {
            setOnCheckedChangeListener(null);
        }
        setChecked(checked);
        if (animate && listener != null) {
            setOnCheckedChangeListener(listener);
        }
    }

    public Lock getLock() {
        return lock;
    }

    /**
     * A virtual lock gets its thumb from its status immediately; in all cases the track is redrawn
     * with the lock's name.
     */
    public void setLock(Lock lock) {
        this.lock = lock;
        if (lock.isVirtual()) {
            setThumbForStatus(lock.getStatus());
        }
        drawTrack();
    }

    /**
     * Draws onto a bitmap as wide as the switch and as tall as a lock icon. Text is centred
     * horizontally using integer halves: width 1000 with text width 210 gives x 395. For a
     * low-battery lock, the name's baseline sits at the middle and the warning sits 1.5
     * text-heights below it. Otherwise the name is moved down by half its own height. The branch
     * reads the lock's own flag, not the lowBattery field.
     */
    private void drawTrack() {
        Bitmap bmp = Bitmap.createBitmap(getSwitchMinWidth(), getIcon(0).getMinimumHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Rect bounds = new Rect();
        Paint p = new Paint();
        p.setTypeface(FontHelper.getTypeface(getContext()));
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_lock_name_size));
        p.setColor(ContextCompat.getColor(getContext(), R.color.grey_text));
        p.getTextBounds(lock.getName(), 0, lock.getName().length(), bounds);

        if (lock.isLowBattery()) {
            String text = getContext().getString(R.string.low_battery);
            Rect batteryBounds = new Rect();
            Paint batteryPaint = new Paint();
            batteryPaint.setTypeface(FontHelper.getTypeface(getContext()));
            batteryPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_lock_battery_size));
            batteryPaint.setColor(ContextCompat.getColor(getContext(), R.color.red_text));
            batteryPaint.getTextBounds(text, 0, text.length(), batteryBounds);

            canvas.drawText(text, bmp.getWidth() / 2 - batteryBounds.width() / 2, //
                    bmp.getHeight() / 2 + batteryBounds.height() * 1.5f, batteryPaint);
            canvas.drawText(lock.getName(), bmp.getWidth() / 2 - bounds.width() / 2, //
                    bmp.getHeight() / 2, p);
        } else {
            canvas.drawText(lock.getName(), bmp.getWidth() / 2 - bounds.width() / 2, //
                    bmp.getHeight() / 2 + bounds.height() / 2, p);
        }
        setTrackDrawable(new BitmapDrawable(getResources(), bmp));
    }

}
