/*
 * An image view that can draw a rectangular stroke around its full bounds whenever its border
 * color is nonzero. The color comes from the borderTint attribute, from setBorderColor, or from a
 * Picasso load: when Picasso hands over a bitmap through the Target callbacks, the bitmap is shown
 * at once and Palette later reports a muted color that becomes the border through setBorderColor.
 */
package com.quavano.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quavano.ui.R;
import com.quavano.ui.util.Util;

public class BorderImageView extends AspectRatioImageView implements Target {

    private Rect rect = new Rect();
    private Paint paint;

    /**
     * Zero, fully transparent black, means no border, and onDraw skips the stroke while it holds.
     */
    int borderColor = 0;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.BorderImageView, defStyle, 0);

        if (typedArray.hasValue(R.styleable.BorderImageView_borderTint))
            borderColor =
                    typedArray.getColor(R.styleable.BorderImageView_borderTint, borderColor);

        // Default stroke of 3 dp converted to pixels, kept when borderThickness is absent.
        float borderWidth = Util.dptopxf(context, 3);
        borderWidth =
                typedArray.getDimension(R.styleable.BorderImageView_borderThickness, borderWidth);

        paint = new Paint();
        paint.setAntiAlias(true);
        // Stroke style outlines the rectangle instead of filling it over the image.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (borderColor != 0) {
            paint.setColor(borderColor);

            int l = 0;
            int r = getWidth();
            int t = 0;
            int b = getHeight();

            // The rectangle covers the whole view, and a stroke is centered on its path, so half
            // the stroke width lies outside the view bounds.
            rect.set(l, t, r, b);
            canvas.drawRect(rect, paint);
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);

        // Palette analyses the bitmap asynchronously and reports to borderColorListener when done.
        Palette.from(bitmap).generate(borderColorListener);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    /**
     * Its result replaces any border color set earlier, including one from the borderTint
     * attribute.
     */
    Palette.PaletteAsyncListener borderColorListener = new Palette.PaletteAsyncListener() {
        @Override
        public void onGenerated(Palette palette) {
            // The parsed color is the fallback used when Palette finds no muted swatch.
            setBorderColor(palette.getMutedColor(Color.parseColor("#4FC042")));
        }
    };
}
