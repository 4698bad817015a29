package ru.obvonex.tabletpos.part5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.export.CachedFileProvider;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.export.InventoryResultExport;

/**
 * Job 32: a report is written to the cache folder and handed to an e-mail client as a
 * content:// address of the app's file provider, which serves the file read-only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportExportJobTest {

    @Test
    public void reportGoesToTheMailChooserThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(CachedFileProvider.class, "ru.obvonex.tabletpos.cachedfileprovider");
        ExportFormat.loadLabels(activity.getResources());
        EngineFacade.ReportRow row = new EngineFacade.ReportRow("101", "Хлеб белый", "ХЛБ", "", new BigDecimal("45.50"),
                new BigDecimal("18"), new BigDecimal("20"), "4600000000012");
        InventoryResultExport export = new InventoryResultExport(activity, null, null, "Инвентаризация 1",
                Collections.singletonList(row));

        assertTrue(export.shareByEmail("inventory", false, ExportFormat.CSV, null));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ru.obvonex.tabletpos.cachedfileprovider/inventory.csv", uri.toString());
        try (android.database.Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("inventory.csv", c.getString(c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
        }
        String text = org.apache.commons.io.FileUtils.readFileToString(
                new java.io.File(activity.getCacheDir(), uri.getLastPathSegment()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Хлеб белый"));
    }
}
