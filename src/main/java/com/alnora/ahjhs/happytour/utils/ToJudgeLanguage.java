/*
 * Reports whether the device locale's country is CN or TW, and loads an asset typeface by numeric
 * tag. Tags 2 and 3 load bundled fonts; tag 1 or any other value returns null.
 */
package com.alnora.ahjhs.happytour.utils;

import android.content.Context;
import android.graphics.Typeface;

public class ToJudgeLanguage {
    public static boolean ToJudge(Context con) {
        Boolean Cn;
        // Only the country is checked, not the language, so a Chinese-language locale with another
        // country code returns false.
        if (con.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            Cn = true;
        } else if (con.getResources().getConfiguration().locale.getCountry().equals("TW")) {
            Cn = true;
        } else {
            Cn = false;

        }
        return Cn;
    }
    public static Typeface gettypeface(Context con,int tag){
        Typeface typeface = null;
        // A null result leaves the caller to fall back to its default typeface.
        switch (tag){
            case 1:
                break;
            case 2:
                typeface  = Typeface.createFromAsset(con.getAssets(),"fonts/caviar dreams.ttf");
                break;
            case 3:
                typeface  = Typeface.createFromAsset(con.getAssets(),"fonts/mtcorsva.ttf");
                break;
        }
        return  typeface;
    }
}
