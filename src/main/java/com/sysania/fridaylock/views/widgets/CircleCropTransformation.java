/*
 * A Glide Transformation that crops a bitmap to its largest centred square and paints that square
 * as an anti-aliased circle on a new bitmap of the same config, leaving the corners transparent.
 * transform passes the resource's bitmap through cropCircle and wraps the result with the pool
 * taken from the Glide helper. Subclasses change the drawing by overriding cropCircle.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.sysania.fridaylock.net.GlideHelper;

import java.security.MessageDigest;

public class CircleCropTransformation implements Transformation<Bitmap> {

  private BitmapPool pool;

  public CircleCropTransformation(Context context) {
    this(GlideHelper.with(context).getBitmapPool());
  }

  private CircleCropTransformation(BitmapPool pool) {
    this.pool = pool;
  }

  public Bitmap cropCircle(Bitmap source) {
    // For a 200x120 source, size is 120 and the square starts at x = 40, y = 0.
    int size = Math.min(source.getWidth(), source.getHeight());
    int x = (source.getWidth() - size) / 2;
    int y = (source.getHeight() - size) / 2;

    Bitmap result = Bitmap.createBitmap(size, size, source.getConfig());
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    // The shader samples the source from its origin, so shifting it by -x, -y makes the circle
    // show the centred square; a square source needs no matrix.
    if (x != 0 || y != 0) {
      Matrix matrix = new Matrix();
      matrix.setTranslate(-x, -y);
      shader.setLocalMatrix(matrix);
    }
    paint.setShader(shader);
    paint.setAntiAlias(true);

    float r = size / 2f;
    canvas.drawCircle(r, r, r, paint);

    return result;
  }


  @Override
  public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource,
                                    int outWidth, int outHeight) {
    Bitmap source = resource.get();
    // outWidth and outHeight are not used, so the output side always equals the source's shorter
    // side.
    Bitmap result = cropCircle(source);

    // Only the new bitmap is wrapped, tied to the pool; the incoming resource is not touched here.
    return BitmapResource.obtain(result, pool);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {

  }
}
