/*
 * Gives a view a pressed look through one shared touch listener. On press it tints the view's
 * background with the pressed color matrix. If there is no background, it instead sets the Button
 * text to the color resource named gray. On release or cancel it applies the released matrix, or
 * the color named red. The listener returns false, so the view's own touch and click handling
 * still runs.
 */
package com.brinefen.sdk.widget;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class WidgetUtil {

    public static final float[] BUTTON_PRESSED = new float[]{2, 0, 0, 0, -50, 0, 2, 0,
            0, -50, 0, 0, 2, 0, -50, 0, 0, 0, 5, 0,};
    /**
     * This is the 4x5 identity ColorMatrix, so releasing leaves the background colors unchanged.
     */
    public static final float[] BUTTON_RELEASED = new float[]
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0,};
    /**
     * A single static instance is shared by every view. It keeps no state and reads the background
     * from the touched view on each event.
     */
    private final static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable drawable = v.getBackground();
            // Other actions, such as ACTION_MOVE, change nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Without a background the view is cast to Button, and the text colors are looked
                // up by name in the app's package.
                if (drawable != null) {
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(
                            BUTTON_PRESSED));
                    v.setBackgroundDrawable(v.getBackground());
                } else {
                    ((Button) v).setTextColor(v.getResources().getColor(v.getResources().getIdentifier("gray", "color", v.getContext().getPackageName())));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel is treated like up, so a gesture taken over by a parent still restores
                // the released look.
                if (drawable != null) {
                    v.getBackground().setColorFilter(new ColorMatrixColorFilter(
                            BUTTON_RELEASED));
                    v.setBackgroundDrawable(v.getBackground());
                } else {
                    ((Button) v).setTextColor(v.getResources().getColor(v.getResources().getIdentifier("red", "color", v.getContext().getPackageName())));
                }
            }
            return false;
        }
    };

    /**
     * This replaces any touch listener already set on btn.
     */
    public static void setButtonStateChangeListener(View btn) {
        btn.setOnTouchListener(touchListener);
    }
}
