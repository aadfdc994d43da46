/*
 * Picks one of three bundled asset fonts for text views and buttons, based on the default locale
 * string. checkType searches only the basicLatin and extendedLatin groups and returns the group's
 * index, 0 or 1, or SPECIAL otherwise. Basic Latin locales get PLUMP, extended Latin get
 * PLUMPFULL, and every other locale, such as Russian or Japanese, gets DEJAVUSANS.
 */
package com.elnevex.surprise.Main.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;

import java.util.Locale;

public class LanguageUtils {

    private static int DEFAULT_LANG = 0;
    private static int EXT_LATIN = 1;
    private static int CYRILLIC = 2;
    private static int ASIAN = 3;
    private static int SPECIAL = 4;

    private static String[] basicLatin = {"en", "de", "es", "fr", "nl", "ca", "fi", "pt", "sv"};
    private static String[] extendedLatin = {"cs", "tr", "pl", "sk", "sl", "ro"};
    private static String[] cyrillic = {"ru", "bg", "uk", "sr"};
    private static String[] asian = {"zh", "ja", "ko"};
    private static String[] special = {"ar", "fa", "he"};

    /**
     * A group's index in this array is the code compared with DEFAULT_LANG (0) and EXT_LATIN (1);
     * only these two groups are searched.
     */
    private static String[][] languageTypes = {basicLatin, extendedLatin};

    public static void setTypefaceAccordingToLocale(Context context, AppCompatTextView textView){
        String locale = LanguageUtils.getLocale();

        // Make every letter capital
        if(Build.VERSION.SDK_INT >= 14){
            // Only text views are set to all caps, and only on API 14 and up; buttons are left as
            // they are.
            textView.setAllCaps(true);
        }

        if(checkType(locale) == DEFAULT_LANG){
            // A new Typeface is loaded from the assets on each call.
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PLUMP.TTF"));
        }
        else if(checkType(locale) == EXT_LATIN){
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PLUMPFULL.TTF"));
        }
        else
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DEJAVUSANS.TTF"));
    }

    public static void setTypefaceAccordingToLocale(Context context, AppCompatButton button){
        String locale = LanguageUtils.getLocale();

        if(checkType(locale) == DEFAULT_LANG){
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PLUMP.TTF"));
        }
        else if(checkType(locale) == EXT_LATIN){
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PLUMPFULL.TTF"));
        }
        else
            button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DEJAVUSANS.TTF"));
    }

    private static int checkType(String locale){
        for(int i = 0; i < languageTypes.length; ++i){
            for(int j = 0; j < languageTypes[i].length; ++j){
                // Substring match on the whole locale string, checked in group order: "tr_TR"
                // matches no basic code but matches "tr", giving 1; "ru_RU" matches nothing,
                // giving SPECIAL.
                if(locale.contains(languageTypes[i][j])){
                    return i;
                }
            }
        }
        return SPECIAL;
    }

    public static String getLocale(){
        // Locale.toString gives forms like "en_US", with the language code first.
        return Locale.getDefault().toString();
    }

}
