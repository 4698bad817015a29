/*
 * Android application class for the POS app. onCreate sets up crash reporting first, then UTM file
 * storage and the serif and sans-serif font overrides. Next it loads the localized captions of
 * many engine enumerations, starts the background schedule service and installs a process-wide
 * Picasso instance that downloads images through the shared OkHttpClient. Two more pieces of state
 * are filled lazily on first use: a sorted list of the package's activity names, used for index
 * lookups, and the dependency-injection component that other code reaches through
 * from(context).getComponent().
 */
package ru.obvonex.tabletpos;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import ru.obvonex.tabletpos.engine.InitScheduleService;
import ru.obvonex.tabletpos.engine.device.printer.PaperSize;
import ru.obvonex.tabletpos.engine.device.printer.driver.model.PrinterModel;
import ru.obvonex.tabletpos.engine.egais.AlcoholControlType;
import ru.obvonex.tabletpos.engine.egais.UtmFileStorage;
import ru.obvonex.tabletpos.engine.exchange.DecimalSeparator;
import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.exchange.fiscal.TransactionType;
import ru.obvonex.tabletpos.engine.filter.CommodityMovementsReportFilter;
import ru.obvonex.tabletpos.engine.filter.ConsolidatedSalesReportFilter;
import ru.obvonex.tabletpos.engine.filter.DocumentListFilter;
import ru.obvonex.tabletpos.engine.filter.GrossProfitReportFilter;
import ru.obvonex.tabletpos.engine.filter.InformF1F2Xml;
import ru.obvonex.tabletpos.engine.filter.SalesReportFilter;
import ru.obvonex.tabletpos.engine.filter.StockReportFilter;
import ru.obvonex.tabletpos.engine.fiscal.FprintModel;
import ru.obvonex.tabletpos.engine.fiscal.UsageType;
import ru.obvonex.tabletpos.engine.integration.cloud.BackupType;
import ru.obvonex.tabletpos.engine.model2.DatabaseResetType;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.PaybackType;
import ru.obvonex.tabletpos.engine.model2.PaymentType;
import ru.obvonex.tabletpos.engine.model2.StorageLife;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.RoundType;
import ru.obvonex.tabletpos.engine.channel.ChannelType;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.egais2.WayBill;
import ru.obvonex.tabletpos.engine.goods.TaxRate;
import ru.obvonex.tabletpos.engine.model.label.BarcodeElementType;
import ru.obvonex.tabletpos.engine.model.label.LeadingZeroOption;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.payment.PaymentConnectionType;
import ru.obvonex.tabletpos.engine.payment.PaymentModel;
import ru.obvonex.tabletpos.engine.payment.PaymentProtocol;
import ru.obvonex.tabletpos.export.ExportFormat;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.di.AppComponentImpl;
import ru.obvonex.tabletpos.injection.module.AppModule;
import ru.obvonex.tabletpos.ui.dialog.DateRangeDialog;
import ru.obvonex.tabletpos.ui.format.FontHelper;

public class Application extends MultiDexApplication {
    /**
     * One client for the whole process, with a 10-minute read timeout and a 5-minute connect
     * timeout; Picasso's downloader below uses it too, so image loads get the same timeouts.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.MINUTES)
            .connectTimeout(5, TimeUnit.MINUTES)
            .build();

    /**
     * Stays null until the first loadActivityNames call, directly or through indexOfActivity;
     * after that it holds the activity class names sorted alphabetically.
     */
    private List<String> activityNames = null;

    /**
     * Built on the first getComponent call and then reused.
     */
    AppComponent appComponent;

    /**
     * The cast succeeds only when the application context is an instance of this class; any other
     * Application type raises ClassCastException.
     */
    public static Application from(final Context context) {
        return (Application) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is switched on before every other step, so failures in the steps that
        // follow already run with it active.
        initCrashlytics();
        UtmFileStorage.getInstance().init(this);
        FontHelper.overrideFont(this, "SERIF", "fonts/Roboto-Medium.ttf");
        FontHelper.overrideFont(this, "SANS_SERIF", "fonts/Roboto-Regular.ttf");
        // The captions are loaded before the schedule service starts, so they are in place by the
        // time background work begins.
        initEngines();
        // Background start of the engine: settings, automatic exchange and the UTM schedules.
        InitScheduleService.start(this);

        Picasso.Builder builder = new Picasso.Builder(this);
        // A failed image load is only logged under the "TabletPOS" tag; the failure is not
        // rethrown.
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                Log.e("TabletPOS", "Picasso exception", exception);
            }
        });
        builder.downloader(new OkHttp3Downloader(httpClient));

        // Picasso allows the singleton to be set once per process and throws IllegalStateException
        // if one already exists. The catch logs that case so onCreate still finishes.
        try {
            Picasso.setSingletonInstance(builder.build());
        }
        catch(IllegalStateException ex) {
            Log.e("TabletPOS", "Picasso exception", ex);
        }
    }

    /**
     * Explicitly builds the core with disabled(false), so reporting stays on. The method is
     * protected, so a subclass can replace the setup.
     */
    protected void initCrashlytics() {
        final CrashlyticsCore core = new CrashlyticsCore.Builder()
            .disabled(false)
            .build();

        Fabric.with(this, new Crashlytics.Builder()
            .core(core)
            .build());
    }

    /**
     * Replaces any earlier list on every call. It asks the package manager for the hard-coded
     * package name with GET_ACTIVITIES and collects each declared activity's fully qualified name.
     * If the package is not found, the list stays empty but is still sorted and kept.
     */
    public void loadActivityNames() {
        this.activityNames = new ArrayList<>();

        try {
            PackageInfo info = getPackageManager().getPackageInfo("ru.obvonex.tabletpos", PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : info.activities)
                this.activityNames.add(activity.name);
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }

        // The sort fixes what indexOfActivity returns: declared names [b.Second, a.First] become
        // [a.First, b.Second], so a.First gets index 0 whatever order the manifest uses.
        Collections.sort(this.activityNames);
    }

    /**
     * Returns the position of a fully qualified activity name in the sorted list, or -1 if it is
     * absent, following List.indexOf. The list is loaded on the first call only and is not
     * refreshed afterwards.
     */
    public int indexOfActivity(final String name) {
        if (this.activityNames == null)
            loadActivityNames();

        return this.activityNames.indexOf(name);
    }
    
    // Loads the localized captions of the engine's enumerations from resources
    private void initEngines() {
        Resources res = getResources();
        LogLevel.loadLabels(res);
        OperationType.loadTitles(res);
        DocType.loadTexts(res);
        DocumentState.loadLabels(res);
        DocumentGroup.loadTexts(res);
        DocumentListFilter.SortMode.loadLabels(res);
        InformF1F2Xml.ProcurementSortMode.loadCaptions(res);
        InformF1F2Xml.ProcurementGroupMode.loadCaptions(res);
        SalesReportFilter.SortMode.loadLabels(res);
        SalesReportFilter.GroupByMode.loadLabels(res);
        ConsolidatedSalesReportFilter.GroupMode.loadLabels(res);
        GrossProfitReportFilter.ProcurementPriceMode.loadLabels(res);
        GrossProfitReportFilter.GroupByMode.loadLabels(res);
        PaymentType.loadTitles(res);
        DateRangeDialog.DatePeriod.loadTitles(res);
        ExportRange.loadTexts(res);
        ExportFormat.loadLabels(res);
        TransactionType.loadTitles(res);
        DecimalSeparator.loadTexts(res);
        BarcodeElementType.loadLocalizedTexts(res);
        LeadingZeroOption.loadTitles(res);
        UserRight.loadTexts(res);
        ChannelType.loadLabels(res);
        PaybackType.loadTitles(res);
        RoundType.loadTexts(res);
        StockReportFilter.StockGroupMode.loadLabels(res);
        CommodityMovementsReportFilter.SelectionMode.loadLabels(res);
        CommodityMovementsReportFilter.MovementGroupMode.loadLabels(res);
        UsageType.initUsageTypes(res);
        // This is the printer UsageType, written with its full name because the simple name
        // UsageType already refers to the fiscal class imported above.
        ru.obvonex.tabletpos.engine.device.printer.UsageType.loadLabels(res);
        PaperSize.loadLabels(res);
        AlcoholControlType.loadTexts(res);
        FprintModel.initModels(res);
        PrinterModel.loadLabels(res);
        PaymentModel.loadLabels(res);
        PaymentProtocol.loadValues(res);
        PaymentConnectionType.loadLabels(res);
        StorageLife.loadTitles(res);
        DatabaseResetType.loadLocalizedNames(res);
        CommodityType.loadLabels(res);
        ExchangeSystemType.loadLabels(res);
        WayBill.WayBillState.loadTexts(res);
        BackupType.loadCaptions(res);
        TaxRate.initFromResources(res);
    }

    /**
     * Builds the component once, with an AppModule bound to this application; every later call
     * returns that same instance.
     */
    public AppComponent getComponent() {
        if (appComponent == null) {
            appComponent = AppComponentImpl.builder()
                    .setAppModule(new AppModule(this))
                    .build();
        }

        return appComponent;
    }
}
