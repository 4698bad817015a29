package ru.obvonex.tabletpos.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import ru.obvonex.tabletpos.ui.widget.check.BitmapCheckGenerator;
import ru.obvonex.tabletpos.ui.widget.check.CheckData;

/**
 * Receipt settings: the preview receipt grows by one large line for each header or footer
 * line entered, and gets a change line only when something is owed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiptPreviewTest {

    /** The sample receipt of the receipt settings screen: 1 x 100 + 2 x 150, paid 400. */
    private static CheckData sample() {
        CheckData data = new CheckData();
        data.setTitle("Кассир");
        data.setDocumentNumber(6);
        data.setSessionNumber(2);
        data.setItems(new ArrayList<>(Arrays.asList("Товар 1", "Товар 2")),
                new ArrayList<>(Arrays.asList(1D, 2D)), new ArrayList<>(Arrays.asList(100D, 150D)));
        data.setDiscount(0D);
        data.setCash(400D);
        data.setPaid(400D);
        return data;
    }

    private static int height(CheckData data) {
        Bitmap bitmap = new BitmapCheckGenerator(RuntimeEnvironment.getApplication(), 32).createBitmap(data);
        return bitmap.getHeight();
    }

    @Test
    public void headerAndFooterLinesAreAddedAsLargeLines() {
        int plain = height(sample());
        // 12 ordinary lines of 16 + 7 and the total of 2 x 20 + 7.
        assertEquals(12 * 23 + 47, plain);

        CheckData withLines = sample();
        withLines.setHeaderFirst("ООО Ромашка");
        withLines.setHeaderSecond("Добро пожаловать");
        withLines.setFooterFirst("Спасибо за покупку");
        assertEquals(plain + 3 * 27, height(withLines));
    }

    @Test
    public void changeLineOnlyWhenSomethingIsOwed() {
        CheckData owed = sample();
        owed.setCash(500D);
        assertEquals(height(sample()) + 23, height(owed));
    }
}
