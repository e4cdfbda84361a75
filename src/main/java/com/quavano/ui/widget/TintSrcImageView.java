/*
 * An image view that keeps BorderImageView's border behavior and also tints its source image from
 * XML attributes. SRC_IN with the tint as source paints the tint wherever the image has pixels and
 * keeps the image's alpha, so the image keeps its shape but shows one color.
 */
package com.quavano.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.quavano.ui.R;

public class TintSrcImageView extends BorderImageView {

    public TintSrcImageView(Context context) {
        this(context, null);
    }

    public TintSrcImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintSrcImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TintSrcImageView, defStyle, 0);

        // Zero means no tint, so an attribute resolving to fully transparent black also leaves the
        // image unfiltered.
        int color = 0;
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;

        // the override color wins over the tint color
        if (typedArray.hasValue(R.styleable.TintSrcImageView_srcTintColor))
            color = typedArray.getColor(R.styleable.TintSrcImageView_srcTintColor, color);

        if (typedArray.hasValue(R.styleable.TintSrcImageView_srcTintColorOverride))
            color = typedArray.getColor(R.styleable.TintSrcImageView_srcTintColorOverride, color);

        if (color != 0) {
            setColorFilter(color, mode);
        }

        typedArray.recycle();
    }
}
