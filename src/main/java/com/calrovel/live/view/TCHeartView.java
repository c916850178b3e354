/*
 * Produces a heart image recolored to a given color. `tint` decodes the heart resources once into
 * static bitmaps that every instance shares. It draws the base onto a fresh ARGB_8888 bitmap, then
 * draws the foreground centered over it through a SRC_ATOP color filter, so the color lands only
 * where the base already has pixels. `setColor` wraps that result in a drawable and displays it.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;

import com.calrovel.live.R;

public class TCHeartView extends AppCompatImageView {

  /**
   * Decoded lazily on the first `tint` call. Because the field is static, all instances reuse the
   * same decoded bitmaps.
   */
  private static Bitmap  baseBitmap;
  private static Bitmap  tintBitmap;
  /**
   * Shared by every instance. `tint` clears the color filter and detaches the canvas target after
   * each draw, so neither carries into the next call.
   */
  private static final Paint   paint      = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
  private static final Canvas  canvas     = new Canvas();
  private int               foregroundResId = R.drawable.heart1;
  private int               backgroundResId = R.drawable.heart1;

  public TCHeartView(Context context) {
    super(context);
  }

  public void setDrawable(BitmapDrawable bitmapDrawable) {
    setImageDrawable(bitmapDrawable);
  }

  public void setColor(int color) {
    Bitmap bitmap = tint(color);
    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
    setImageDrawable(drawable);
  }

  public Bitmap tint(int color) {
    if (tintBitmap == null) {
      tintBitmap = BitmapFactory.decodeResource(getResources(), foregroundResId);
    }
    if (baseBitmap == null) {
      baseBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
    }
    Bitmap foreground = tintBitmap;
    Bitmap background = baseBitmap;
    // Null if allocation throws OutOfMemoryError; in that case drawing is skipped and null is
    // returned.
    Bitmap result = createBitmap(background.getWidth(), background.getHeight());
    if (result != null) {
      canvas.setBitmap(result);
      canvas.drawBitmap(background, 0, 0, paint);
      paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      // Centers the foreground on the base. For example, a 100 px base and an 80 px foreground
      // give x = (100 - 80) / 2 = 10.
      canvas.drawBitmap(foreground, (background.getWidth() - foreground.getWidth()) / 2f,
          (background.getHeight() - foreground.getHeight()) / 2f, paint);
      paint.setColorFilter(null);
      canvas.setBitmap(null);
    }
    return result;
  }

  private static Bitmap createBitmap(int width, int height) {
    Bitmap result = null;
    try {
      result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return result;
  }
}
