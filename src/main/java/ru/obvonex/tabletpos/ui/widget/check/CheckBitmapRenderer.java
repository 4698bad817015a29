package ru.obvonex.tabletpos.ui.widget.check;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.List;

/**
 * Draws the receipt lines of BitmapCheckGenerator in a monospace font onto a white bitmap that is
 * width characters wide and height pixels high. Style 0 is the ordinary line and style 1 the large
 * one; a tab takes one character cell and a leading line feed one blank line, as the generator
 * measured them.
 */
public class CheckBitmapRenderer {
    private static final int[] TEXT_SIZES = {16, 20};
    private static final int LINE_SPACING = 7;

    private final Context context;
    private final int height;
    private final int width;

    public CheckBitmapRenderer(Context context, int height, int width) {
        this.context = context;
        this.height = height;
        this.width = width;
    }

    public Bitmap render(List<String> lines, List<Integer> styles) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZES[0]);
        int pixelWidth = Math.max(1, (int) Math.ceil(paint.measureText("0") * width));
        Bitmap bitmap = Bitmap.createBitmap(pixelWidth, Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        for (int i = 0; i < lines.size(); i++) {
            int size = TEXT_SIZES[styles.get(i)];
            String line = lines.get(i);
            if (line.isEmpty() || line.charAt(0) == '\n') {
                y += size;
            }
            y += size;
            paint.setTextSize(size);
            // The large style is scaled to the width of the ordinary cells, so lines keep their columns.
            paint.setTextScaleX(TEXT_SIZES[0] / (float) size);
            canvas.drawText(line.replace("\n", "").replace('\t', ' '), 0, y, paint);
            y += LINE_SPACING;
        }
        return bitmap;
    }
}
