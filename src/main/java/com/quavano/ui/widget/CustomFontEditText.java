/*
 * An EditText that loads its typeface from an asset font file named by the required customEdtFont
 * attribute. The layout editor skips this step, so previews show the default font.
 */
package com.quavano.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Locale;

public class CustomFontEditText extends EditText {
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "customEdtFont";

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Read by raw name in the res-auto namespace, which holds the app's own attributes.
            String customFont = attrs.getAttributeValue(sScheme, sAttribute);

            // Inflation fails here when the attribute is absent, so each layout using this view
            // must set it.
            if (customFont == null) {
                throw new IllegalArgumentException("You must provide \"" + sAttribute
                        + "\" for your text view");
            }

            Typeface tf = CustomFont.fromString(customFont).asTypeface(context);
            setTypeface(tf);
        }
    }

    enum CustomFont {
        LATO_LIGHT(
                "fonts/light.ttf"),

        LATO_BOLD(
                "fonts/bold.ttf"),

        LATO_MEDIUM(
                "fonts/medium.ttf"),

        LATO_REGULAR(
                "fonts/regular.ttf"),;

        static CustomFont fromString(String value) {
            // Case-insensitive on the input because of the uppercasing. Locale.ROOT avoids
            // locale-specific case rules, and a name with no matching constant throws
            // IllegalArgumentException.
            return valueOf(value.toUpperCase(Locale.ROOT));
        }

        public Typeface asTypeface(Context context) {
            // Each call creates the typeface from the asset file again, with no cache in this
            // enum.
            return Typeface.createFromAsset(context.getAssets(), fileName);
        }

        private String fileName;

        private CustomFont(String fileName) {
            this.fileName = fileName;
        }
    }
}
