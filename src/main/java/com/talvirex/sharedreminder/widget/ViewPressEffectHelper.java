package com.talvirex.sharedreminder.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed.
 */
public class ViewPressEffectHelper {

    private static final float PRESSED_ALPHA = 0.5f;

    /**
     * Replaces the view's touch listener; the listener returns false so clicks still happen.
     */
    public static void attach(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(PRESSED_ALPHA);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
