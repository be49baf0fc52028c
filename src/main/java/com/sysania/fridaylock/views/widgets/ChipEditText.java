/*
 * Lays out chips as image spans at the front of an editable text field, with free search text
 * typed after the last chip. A SpannableStringBuilder mirror holds the chips at the same offsets
 * as the field's own Editable. Each chip is a label-wide ImageSpan plus ClickableSpan, followed by
 * one space. A chip leaves in one of three ways: a tap on it, removeChip, or deleting the space
 * after the last chip; the last two queue spans and chips in parallel pending lists that
 * flushPendingChips drains. After each edit the text watcher flushes that queue, works out the
 * search text and reports it to the listener, which must be set before any text or chip change.
 */
package com.sysania.fridaylock.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.utils.FontHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChipEditText extends CustomEditText {

    /**
     * Receives search text updates and chip removals; it is called on every edit and removal, so
     * setListener has to run before the first one.
     */
    private ChipListener listener;

    public interface ChipListener {
        void onSearchTextChanged(String text, boolean hasSeparator);

        void onChipRemoved(Chip chip);
    }

    /**
     * Mirror of the chip part of the content: addChip appends to it and pushes it with setText,
     * and every removal deletes the same range here and in the Editable so chip offsets stay equal
     * in both.
     */
    final SpannableStringBuilder text = new SpannableStringBuilder();

    /**
     * Parallel queues of a chip's image span, click span and the chip itself, filled by removeChip
     * and onTextDeleted and emptied by flushPendingChips.
     */
    private final ArrayList<ImageSpan> pendingImageSpans = new ArrayList<>();
    private final ArrayList<ClickableSpan> pendingClickSpans = new ArrayList<>();
    private final ArrayList<Chip> pendingChips = new ArrayList<>();
    /**
     * Chips by key; addChip rejects a key already present, so each key appears at most once.
     */
    private final HashMap<String, Chip> chipsByKey = new HashMap<>();

    public ChipEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ChipEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChipEditText(final Context context) {
        super(context);
        initViews();
    }

    /**
     * Shared setup for every constructor: font, multi-line text input, the watcher that drives
     * chip removal and search, and the tap-versus-scroll switch of the movement method.
     */
    private void initViews() {
        setTypeface(FontHelper.getTypeface(getContext()));
        setupInputType();
        setupTextWatcher();
        setupTouchListener();
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void setupInputType() {
        setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            private boolean moved;
            private float startY = 0f;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each gesture starts in scrolling mode so a drag scrolls the text instead
                        // of firing a chip's click.
                        setMovementMethod(ScrollingMovementMethod.getInstance());
                        startY = event.getY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Vertical travel of more than 20 pixels from the down position counts as
                        // a scroll.
                        if (Math.abs(startY - event.getY()) > 20) {
                            moved = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Chips only become clickable on a tap, not after scrolling
                        if (!moved) {
                            setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        moved = false;
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the EditText's own handling, so the movement
                // method chosen here still receives it.
                return false;
            }
        });
    }

    private void setupTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // Runs before the change is applied, while spans still sit where they were, so
                // onTextDeleted can tell whether the deleted character is the space after the last
                // chip.
                onTextDeleted(start, count, after);
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // True because the space after a queued chip was already removed by the user's
                // edit, leaving only the label range to delete.
                flushPendingChips(true);
                final boolean hasTrailingNewline = hasTrailingNewline();
                String textToSearch = getTextToSearch();
                // A trailing newline from Enter acts as a separator: the field is rebuilt as the
                // chip mirror plus the search text without newlines. That setText re-enters this
                // watcher, whose nested run finds no trailing newline and reports to the listener
                // first.
                if (hasTrailingNewline) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    builder.append(textToSearch);
                    setText(builder);
                }
                // The caret is kept at the end, where onSelectionChanged also pins it.
                setSelection(getText().length());
                listener.onSearchTextChanged(textToSearch, hasTrailingNewline);
            }
        });
    }

    /**
     * Returns false and changes nothing when the key is in use. Otherwise the label plus a space
     * goes onto the mirror with both spans covering only the label: label "Ann" at offset 0 adds
     * "Ann " with spans over 0 to 3, leaving the space at 3 outside. setText then replaces the
     * whole field with the mirror, which drops any search text typed after the chips.
     */
    public boolean addChip(final Chip chip) {
        if (chipsByKey.containsKey(chip.getKey())) {
            return false;
        }
        final BitmapDrawable drawable = createChipDrawable(chip);
        final ImageSpan imageSpan = new ImageSpan(drawable);
        final String chipText = chip.getLabel() + " ";
        final int start = text.length();
        final int end = text.length() + chipText.length() - 1;
        text.append(chipText);
        text.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Removes the chip's spans from both the field and the mirror before deleting the label
        // and the space after it (end plus one), then drops the key and notifies the listener. It
        // reads the spans through the chip, whose setters below run before any tap can occur.
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                final Editable editable = getEditableText();
                final int start = editable.getSpanStart(chip.getImageSpan());
                final int end = editable.getSpanEnd(chip.getImageSpan()) + 1;
                editable.removeSpan(chip.getImageSpan());
                text.removeSpan(chip.getImageSpan());
                editable.removeSpan(chip.getClickSpan());
                text.removeSpan(chip.getClickSpan());
                // Offsets read from the Editable are reused on the mirror, which relies on both
                // holding the chips at the same positions.
                editable.delete(start, end);
                text.delete(start, end);
                chipsByKey.remove(chip.getKey());
                listener.onChipRemoved(chip);
            }
        };
        text.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        chip.setImageSpan(imageSpan);
        chip.setClickSpan(clickSpan);
        chipsByKey.put(chip.getKey(), chip);
        return true;
    }

    /**
     * Unknown keys are ignored. The chip is queued and flushed at once with false, so the flush
     * deletes both the label and the space after it.
     */
    public void removeChip(final String key) {
        final Chip chip = chipsByKey.get(key);
        if (chip != null) {
            pendingImageSpans.add(chip.getImageSpan());
            pendingClickSpans.add(chip.getClickSpan());
            pendingChips.add(chip);
            flushPendingChips(false);
        }
    }

    private BitmapDrawable createChipDrawable(final Chip chip) {
        final View chipView = inflateChipView(chip);
        final BitmapDrawable drawable = viewToDrawable(chipView);
        // ImageSpan sizes itself from the drawable's bounds, so they are set to the bitmap's
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private View inflateChipView(final Chip chip) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; here it is only rendered to a bitmap.
        final View chipView = inflater.inflate(R.layout.view_chip, null);
        ((TextView) chipView.findViewById(R.id.nameTextView)).setText(chip.getLabel());
        final ImageView imageView = (ImageView) chipView.findViewById(R.id.photoImageView);
        // Without a photo the image view keeps whatever the layout gives it.
        if (chip.getPhoto() != null) {
            imageView.setImageBitmap(chip.getPhoto());
        }
        return chipView;
    }

    /**
     * A view with height zero or less is measured, laid out at its measured size and drawn into a
     * bitmap of that size; an already measured view is drawn into a bitmap sized from its layout
     * params, keeping its current position.
     */
    public BitmapDrawable viewToDrawable(final View view) {
        final Bitmap bitmap;
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bitmap = Bitmap
                    .createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        } else {
            bitmap = Bitmap
                    .createBitmap(view.getLayoutParams().width, view.getLayoutParams().height,
                            Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());
            view.draw(canvas);
        }
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Returns the final entry of the image spans found over the whole text, or null with no chips;
     * onTextDeleted and getTextToSearch treat it as the last chip.
     */
    public ImageSpan getLastSpan() {
        final Editable editable = getEditableText();
        final ImageSpan[] spanArray = editable.getSpans(0, this.length(), ImageSpan.class);
        return spanArray.length > 0 ? spanArray[spanArray.length - 1] : null;
    }

    // Queues the last chip for removal when the single character right after it is deleted
    public void onTextDeleted(final int start, final int lengthBefore, final int lengthAfter) {
        if (lengthBefore > 0) {
            final int end = start + lengthBefore;

            final Editable editable = getEditableText();
            final ImageSpan imageSpan = getLastSpan();
            if (imageSpan != null) {
                final int spanStart = editable.getSpanStart(imageSpan);
                final int spanEnd = editable.getSpanEnd(imageSpan);
                // Matches only a plain one-character deletion ending at spanEnd + 1, the space at
                // spanEnd. With "Ann " spanned 0 to 3, a backspace at index 3 gives start 3, count
                // 1, after 0 and end 4, so the chip is queued; deleting a label letter or typing
                // over the space does not match.
                if (spanEnd + 1 == end && lengthBefore > lengthAfter && lengthBefore == 1 &&
                        lengthAfter == 0) {
                    pendingImageSpans.add(imageSpan);

                    // The click span shares the image span's range, so the first one found there
                    // is the chip's; the chip itself is found by comparing each click span's
                    // range.
                    final ClickableSpan[] clickSpans = editable
                            .getSpans(spanStart, spanEnd, ClickableSpan.class);
                    pendingClickSpans.add(clickSpans[0]);
                    for (final Chip chip : chipsByKey.values()) {
                        final ClickableSpan clickSpan = chip.getClickSpan();
                        final int clickStart = editable.getSpanStart(clickSpan);
                        final int clickEnd = editable.getSpanEnd(clickSpan);
                        if (clickStart == spanStart && clickEnd == spanEnd) {
                            pendingChips.add(chip);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes queued chips from the field and the mirror, then drops their keys and reports them.
     * With hasNewline true the character after the label is already gone from the field, so only
     * the label range is deleted there; the mirror always loses label plus space, since user edits
     * never reach it.
     */
    public void flushPendingChips(final boolean hasNewline) {
        final Editable editable = getEditableText();
        // Deleting below re-enters the text watcher, which flushes again, so work on copies.
        final ArrayList<ImageSpan> imageSpans = new ArrayList<>(pendingImageSpans);
        final ArrayList<ClickableSpan> clickSpans = new ArrayList<>(pendingClickSpans);
        final ArrayList<Chip> chips = new ArrayList<>(pendingChips);
        pendingImageSpans.clear();
        pendingClickSpans.clear();
        pendingChips.clear();
        for (final ImageSpan imageSpan : imageSpans) {
            final int iSpanStart = editable.getSpanStart(imageSpan);
            final int iSpanEnd = editable.getSpanEnd(imageSpan);
            editable.removeSpan(imageSpan);
            text.removeSpan(imageSpan);
            // Equal ends, including -1 for both when the span is no longer in the field, skip the
            // deletion.
            if (iSpanStart != iSpanEnd) {
                editable.delete(iSpanStart, hasNewline ? iSpanEnd : iSpanEnd + 1);
                text.delete(iSpanStart, iSpanEnd + 1);
            }
        }
        for (final ClickableSpan clickSpan : clickSpans) {
            editable.removeSpan(clickSpan);
            text.removeSpan(clickSpan);
        }
        for (final Chip chip : chips) {
            chipsByKey.remove(chip.getKey());
            listener.onChipRemoved(chip);
        }
    }

    /**
     * Returns what follows the space after the last chip, newlines stripped, or the whole text
     * without newlines when there are no chips. For "Ann bo" with the chip over 0 to 3, spanEnd +
     * 1 is 4 and the result is "bo"; for "Ann " the length is not above 4, so the result is empty.
     */
    public String getTextToSearch() {
        String textToSearch = "";
        final ImageSpan lastSpan = getLastSpan();
        if (lastSpan != null) {
            final Editable editable = getEditableText();
            final int spanEnd = editable.getSpanEnd(lastSpan);
            final String textInput = getText().toString().replace("\n", "");
            if (textInput.length() > spanEnd + 1) {
                textToSearch = textInput.substring(spanEnd + 1);
            }
        } else {
            textToSearch = getText().toString().replace("\n", "");
        }
        return textToSearch;
    }

    @Override
    public boolean hasTrailingNewline() {
        return getText().toString().endsWith("\n");
    }

    /**
     * Returns the live map, not a copy, so changes to it alter which keys addChip treats as
     * present.
     */
    public HashMap<String, Chip> getChips() {
        return chipsByKey;
    }

    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        // Every caret move is sent back to the end of the text, so typing and deleting happen only
        // after the chips.
        setSelection(getEditableText().length());
        super.onSelectionChanged(selStart, selEnd);
    }

    public void setListener(final ChipListener listener) {
        this.listener = listener;
    }

    /**
     * Holds a chip's key, label and optional photo, plus the two spans addChip attaches; the spans
     * stay null until the chip is added.
     */
    public static class Chip {
        private String key;
        private String label;
        private Bitmap photo;

        private ImageSpan imageSpan;
        private ClickableSpan clickSpan;

        public Chip(final String key, final String label, final Bitmap photo) {
            this.key = key;
            this.label = label;
            this.photo = photo;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public Bitmap getPhoto() {
            return photo;
        }

        public ImageSpan getImageSpan() {
            return imageSpan;
        }

        public void setImageSpan(final ImageSpan imageSpan) {
            this.imageSpan = imageSpan;
        }

        public ClickableSpan getClickSpan() {
            return clickSpan;
        }

        public void setClickSpan(final ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
        }
    }
}
