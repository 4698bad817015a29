package ru.obvonex.tabletpos.ui.format;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the default typefaces (a static field of Typeface, such as SERIF) with a font
 * from the assets, so every view that uses that family draws with it.
 */
public final class FontHelper {

    private FontHelper() {
    }

    public static void overrideFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e("TabletPOS", "Can not override font " + staticTypefaceFieldName, e);
        }
    }
}
