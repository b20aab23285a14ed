/*
 * Gives its subclasses two helpers: one loads a typeface from the assets fonts folder by a numeric
 * type, and the other checks a string against the platform email pattern.
 */
package com.talvirex.sharedreminder.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Patterns;

/**
 * Common parent of the sign-in, sign-up and reminder detail screens.
 */
public class BaseActivity extends Activity {

    /**
     * Font types 1 to 5 map to bundled asset fonts; any other value returns null.
     */
    public Typeface getTypeface(int fontType, Context mContext) {
        // Each matching case builds the path as "fonts/" plus the file name. For example, fontType
        // 3 loads fonts/GothaProLight.otf and fontType 5 loads fonts/GothaProReg.otf.
        Typeface font = null;
        String fontName;
        switch (fontType) {
            case 1:
                fontName = "TrajanPro_Bold.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 2:
                fontName = "TrajanPro_Regular.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 3:
                fontName = "GothaProLight.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 4:
                fontName = "GothaProMed.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 5:
                fontName = "GothaProReg.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;

            default:
                break;
        }

        return font;
    }

    public boolean isEmailValid(String email) {
        // The whole string must match Patterns.EMAIL_ADDRESS, so leading or trailing spaces make
        // it false. A null email makes matcher throw a NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
