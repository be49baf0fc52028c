/*
 * A CircleCropTransformation variant that draws a circular avatar inside a grey ring and overlays
 * a green arc for progress. cropCircle derives a unit, avatarPv, from screen density, the source
 * size relative to guest_avatar_size and the large flag. From avatarPv it sizes the ring width,
 * the centred crop and the output bitmap. The crop is copied into a temporary bitmap, which is
 * recycled once drawing is done.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;

public class ProgressAvatarTransformation extends CircleCropTransformation {

  private final boolean large;
  /**
   * Fraction of a full turn drawn by the arc: 0.25 draws a quarter, 1 a full circle.
   */
  private final float progress;

  public ProgressAvatarTransformation(Context context, boolean large, float progress) {
    super(context);
    this.large = large;
    this.progress = progress;
  }

  @Override
  public Bitmap cropCircle(Bitmap source) {
    int size = Math.min(source.getWidth(), source.getHeight());

    int avatarSize = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.guest_avatar_size);
    int initialWidth = size;

    float displayDensity = App.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
    // Example: density 2, a 96px source, a 96px guest_avatar_size and large false give avatarPv =
    // 2 * 1 * 0.7 = 1.4.
    float avatarPv = displayDensity *
        ((float) initialWidth / (float) avatarSize)
        * (large ? 1.4f : .7f);

    float strokeWidth = 2 * avatarPv;
    // Continuing the example, strokeWidth is 2.8, radius is int(96 - 2.8) = 93 and resourceSize is
    // int(93 + 5.6) = 98.
    int radius = (int) (size - strokeWidth);
    int resourceSize = (int) (radius + 4 * avatarPv);

    // These offsets centre the radius-by-radius crop on the source; in the example x = y = int(3 /
    // 2) = 1.
    int x = (source.getWidth() - radius) / 2;
    int y = (source.getHeight() - radius) / 2;

    // The copy fits inside the source because radius is below its shorter side whenever
    // strokeWidth is positive.
    Bitmap squared = Bitmap.createBitmap(source, x, y, radius, radius);

    Bitmap result = Bitmap.createBitmap(resourceSize, resourceSize, source.getConfig());
    Canvas canvas = new Canvas(result);
    float r = radius / 2f;
    float resultR = resourceSize / 2f;

    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    // Shifts the crop by half the extra margin so it sits centred in the larger result, e.g. (98 -
    // 93) / 2 = 2.
    int diff = (resourceSize - radius) / 2;
    if (x != 0 || diff != 0) {
      Matrix matrix = new Matrix();
      matrix.setTranslate(diff, diff);
      shader.setLocalMatrix(matrix);
    }
    paint.setShader(shader);
    paint.setAntiAlias(true);
    // The photo circle is drawn avatarPv inside the crop's own half-width, leaving a gap inside
    // the ring: 46.5 - 1.4 = 45.1 in the example.
    canvas.drawCircle(resultR, resultR, r - avatarPv, paint);

    Paint strokePaint = new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(Color.parseColor("#848488"));
    strokePaint.setAntiAlias(true);
    strokePaint.setStrokeWidth(strokeWidth);
    // The grey ring is centred on the result at radius resultR - avatarPv, so its stroke reaches
    // the edge: 49 - 1.4 = 47.6, and the 2.8 stroke spans 46.2 to 49.
    canvas.drawCircle(resultR, resultR, resultR - avatarPv, strokePaint);

    Paint progressPaint = new Paint();
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setColor(Color.parseColor("#2DA350"));
    progressPaint.setAntiAlias(true);
    progressPaint.setStrokeWidth(strokeWidth);
    // The arc's oval matches the ring's circle, so the green stroke lies over the grey one.
    RectF oval = new RectF(avatarPv, avatarPv, resultR * 2 - avatarPv, resultR * 2 - avatarPv);
    final float startAngle = -90;
    // Starting at -90 degrees puts the arc's start at the top, and the negative sweep runs
    // counter-clockwise, so 0.25 fills the top-left quarter.
    final float sweepAngle = -360 * progress;
    canvas.drawArc(oval, startAngle, sweepAngle, false, progressPaint);

    // Only the temporary crop is recycled here; the source bitmap is left untouched.
    squared.recycle();

    return result;
  }

}
