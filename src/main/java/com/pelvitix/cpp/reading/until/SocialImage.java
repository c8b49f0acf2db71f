/*
 * Does all its work in the constructor and keeps nothing. It paints a circle, filled from the
 * source through a clamped shader anchored at the top-left, into a square whose side is the
 * source's shorter edge; e.g. 200x100 gives a 100-pixel circle of the left part.
 */
package com.pelvitix.cpp.reading.until;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Shows a bitmap as a round avatar in the given view.
 */
public class SocialImage {

    public SocialImage(ImageView imageView, Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        imageView.setImageBitmap(round);
    }
}
