/*
 * A TextView that always draws its text with the font from the digital-regular.ttf asset; both
 * layout constructors apply it after the normal setup.
 */
package com.ralroza.gpsspeedometer.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DigitalTextView extends AppCompatTextView {
  public DigitalTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Each instance loads the typeface from assets again; nothing caches it across views.
    setTypeface(Typeface.createFromAsset(context.getAssets(), "digital-regular.ttf"));
  }

  public DigitalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setTypeface(Typeface.createFromAsset(context.getAssets(), "digital-regular.ttf"));
  }
}
