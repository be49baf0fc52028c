/*
 * Draws a string centred on a new transparent square bitmap. The bitmap's side comes from the
 * guest_avatar_size dimension, and the text uses the FontHelper typeface at half that side.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.utils.FontHelper;

public class AvatarGenerator {

    //Returns a transparent square bitmap with the given text centred on it, green when progress is positive, grey otherwise
    public static Bitmap createAvatar(Context context, String name, float progress) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.guest_avatar_size);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint textPaint = new Paint();

        int color = context.getResources().getColor(progress > 0 ? R.color.green_text_color : R.color.grey_text);

        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Typeface tf = FontHelper.getTypeface(context);
        textPaint.setTypeface(tf);
        // Text size is half the bitmap side, e.g. 48 for a 96px avatar; the int cast drops the
        // half pixel for odd sizes.
        textPaint.setTextSize((int) (size / 2.0f));

        //center text
        RectF bounds = new RectF(new Rect(0, 0, size, size));
        // bounds is reused as scratch space: right and bottom first hold the text's width and line
        // height, then left and top become the offsets that centre that box. For example, a
        // 60px-wide string on a 96px bitmap starts at x = 18.
        bounds.right = textPaint.measureText(name);
        bounds.bottom = textPaint.descent() - textPaint.ascent();
        bounds.left += (size - bounds.right) / 2.0f;
        bounds.top += (size - bounds.bottom) / 2.0f;
        // The baseline is the centred top minus ascent (ascent is negative), moved down by half
        // the descent.
        canvas.drawText(name, bounds.left, bounds.top + textPaint.descent() / 2.0f - textPaint.ascent(), textPaint);

        return bitmap;
    }
}
