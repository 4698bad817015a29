/*
 * Shared base for the app's screens. onCreate first receives the engine, session, license and
 * other service objects by injection, then lets subclasses inject more through onInject. It also
 * records whether the launching intent carries session-restore data and applies the orientation
 * stored in shared preferences; the orientation is applied again on every resume. Key presses go
 * to every listener registered through setOnKeyListener before the default handling runs. Dialogs
 * are posted to the UI thread, and child screens are started with request codes derived from their
 * class. The finish helpers set result codes that parent screens react to, and a static flag set
 * by finishWithRestart is shared by all instances.
 */
package ru.obvonex.tabletpos.ui.screen.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.actions.ActionType;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.screen.StartActivity;

public abstract class BaseActivity extends AppCompatActivity implements ActivityHost
{
    /**
     * Static, so every screen shares one flag: finishWithRestart sets it, and
     * BaseSmartActivity.ensureUserLoggedIn reads it and clears it.
     */
    static boolean finishRequested = false;

    protected String insufficientRightsText;

    protected EngineFacade engineState;
    protected EgaisDocumentActions egaisStorage;
    protected UtmExchange egaisService;
    protected CommodityService integrationService;
    protected SessionState sessionManager;
    protected LicenseManager licenseChecker;

    protected AppSettings appSettings;
    protected boolean hasRestoreExtra;//есть ли приглашение к восстановлению сессии

    /**
     * Filled by setOnKeyListener and never emptied here; every entry sees each key event that
     * reaches onKeyDown or onKeyLongPress.
     */
    private List<View.OnKeyListener> keyListeners = new ArrayList<>();
    //выполнено ли полностью дополнительное действие перенаправления (например в InitializationActivity)
    protected boolean redirectHandled = true;

    /**
     * The settings singleton is fetched at construction, so appSettings is already set before
     * onCreate runs.
     */
    public BaseActivity() {
        appSettings = AppSettings.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come first, because subclasses use the injected fields in their own
        // onCreate after calling super. onInject receives the same component for any extra
        // injection.
        AppComponent appComponent = Application.from(getContext()).getComponent();
        appComponent.activityComponent().inject(this);
        onInject(appComponent);

        // Only on a fresh start; when the screen is recreated from saved state, hasRestoreExtra
        // keeps its default false.
        if (savedInstanceState == null) {
            hasRestoreExtra = hasRestoreSessionInfo();
        }
        insufficientRightsText = getResources().getString(R.string.insufficient_rights);

        // Applied here and again in onResume, so an orientation saved by another screen takes
        // effect when this one comes back.
        applyStoredOrientation();
    }

    /**
     * Hook for subclasses; BaseSmartActivity passes this value to the initialization screen as
     * CAN_CREATE_DEMO_DB.
     */
    protected boolean canCreateDemoDb() {
        return true;
    }

    /**
     * Hook for subclasses; BaseSmartActivity checks it before forcing a reinitialization.
     */
    protected boolean allowReinit() {
        return true;
    }


    /**
     * Called from onCreate right after the base injection, with the same component; empty by
     * default.
     */
    protected void onInject(AppComponent component)
    {
    }

    /**
     * The request code is the index the Application reports for the target's class name. This lets
     * onActivityResult recognise a result by comparing its code with requestCodeFor of the same
     * class.
     */
    public int requestCodeFor(Class<? extends Activity> target)
    {
        return ((Application)getApplicationContext()).indexOfActivity(target.getName());
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener)
    {
        keyListeners.add(listener);
    }

    /**
     * Uses &= instead of a short-circuit test, so every listener receives the event even after one
     * has handled it. Returns true if at least one listener returned true; with no listeners it
     * returns false and the default handling runs.
     */
    private boolean dispatchKeyToListeners(int keyCode, KeyEvent event)
    {
        boolean allUnhandled = true;
        for (View.OnKeyListener listener : keyListeners) {
            allUnhandled &= !listener.onKey(null, keyCode, event);
        }
        return !allUnhandled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A key that a listener handled is consumed here and never reaches the default handling.
        if (dispatchKeyToListeners(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        if (dispatchKeyToListeners(keyCode, event)) {
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    public void showMessageById(int messageId)
    {
        showMessage(getString(messageId));
    }

    public void showMessage(String message)
    {
        showDialog(message, null);
    }

    public void showDialogById(int messageId, final InfoMessageDialog.OnCloseListener onClose)
    {
        showDialog(getString(messageId), onClose);
    }

    /**
     * Posted through runOnUiThread so it can be called from background threads; onClose may be
     * null.
     */
    public void showDialog(final String message, final InfoMessageDialog.OnCloseListener onClose)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new InfoMessageDialog(BaseActivity.this, message, onClose).show();
            }
        });
    }

    protected void launchActivity(Class activityClass)
    {
        startActivityForResult(new Intent(this, activityClass), requestCodeFor(activityClass));
    }

    public void finishWithRestart()
    {
        // Result 103 tells the parent to finish as well. The static flag lets the next login check
        // skip re-authentication once, provided a user is still logged in.
        finishRequested = true;
        setResult(103, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyStoredOrientation();
    }

    public void applyStoredOrientation()
    {
        ScreenOrientation requiredOrientation = readStoredOrientation();

        // The orientation is only set when it differs, because requesting a new orientation can
        // recreate the activity.
        if (getRequestedOrientation() != requiredOrientation.getCode()) {
            setRequestedOrientation(requiredOrientation.getCode());
        }
    }

    public void saveOrientationPreference()
    {
        Context context = getContext();
        // Same file name and key as readStoredOrientation. The value is the enum constant's name,
        // and apply writes it asynchronously.
        SharedPreferences sp = context.getSharedPreferences("Preferences", 0);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("SCREEN_ORIENTATION_PREFERENCE", AppSettings.getInstance().getScreenOrientation().name());
        ed.apply();
    }

    private ScreenOrientation readStoredOrientation()
    {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences("Preferences", 0);

        // Null when nothing was ever saved, which falls back to portrait; a stored name that is
        // not a ScreenOrientation constant makes valueOf throw.
        String sOrientation = sp.getString("SCREEN_ORIENTATION_PREFERENCE", null);

        if (sOrientation == null) {
            return ScreenOrientation.PORTRAIT;
        }

        return ScreenOrientation.valueOf(sOrientation);
    }

    public ScreenOrientation getCurrentOrientation()
    {
        // Only the four landscape request constants map to LANDSCAPE; every other value, including
        // unspecified and sensor modes, reports PORTRAIT.
        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return ScreenOrientation.LANDSCAPE;
            default:
                return ScreenOrientation.PORTRAIT;
        }
    }

    //методы ActivityHost
    @Override
    public Context getContext()
    {
        return this;
    }

    //информация для восстановления сессии
    public static class RestoreSessionInfo implements Parcelable
    {
        public Class<? extends Activity> activityClass;//класс текущей активности
        public UserRight[] permissions;//разрешения для текущей активности
        public OperationType source;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Parcel layout: the class name or null, then the right names as a string array or
            // null, then the source ordinal or -1 for none. The Parcel constructor reads the same
            // three fields in the same order.
            dest.writeString(activityClass != null ? activityClass.getName() : null);
            dest.writeStringArray(permissionsToNames(permissions));
            dest.writeInt(source != null ? source.ordinal() : -1);
        }

        /**
         * Writes rights by enum name so the array can travel as plain strings; a null array stays
         * null.
         */
        private String[] permissionsToNames(UserRight[] permissions)
        {
            if (permissions == null) {
                return null;
            }

            ArrayList<String> names = new ArrayList<>();
            for (UserRight permission : permissions) {
                names.add(permission.name());
            }

            return names.toArray(new String[0]);
        }

        /**
         * Inverse of permissionsToNames; a name that is not a UserRight constant makes valueOf
         * throw.
         */
        private UserRight[] namesToPermissions(String[] names)
        {
            if (names == null) {
                return null;
            }

            ArrayList<UserRight> permissions = new ArrayList<>();
            for (String name : names) {
                permissions.add(UserRight.valueOf(name));
            }

            return permissions.toArray(new UserRight[0]);
        }


        public static final Creator<RestoreSessionInfo> CREATOR = new Creator<RestoreSessionInfo>() {

            @Override
            public RestoreSessionInfo createFromParcel(Parcel in) {
                return new RestoreSessionInfo(in);
            }

            @Override
            public RestoreSessionInfo[] newArray(int size) {
                return new RestoreSessionInfo[size];
            }
        };

        public RestoreSessionInfo() {}

        public RestoreSessionInfo(
                Class<? extends Activity> activityClass,
                UserRight[] permissions,
                OperationType source)
        {
            this.activityClass = activityClass;
            this.permissions = permissions;
            this.source = source;
        }

        public RestoreSessionInfo(Parcel parcel)
        {
            try {
                // A null or unknown class name makes Class.forName throw, which leaves
                // activityClass null instead of failing the whole read.
                activityClass = (Class<Activity>) Class.forName(parcel.readString());
            }
            catch (Exception exc) {
                activityClass = null;
            }
            permissions = namesToPermissions(parcel.createStringArray());
            int iSource = parcel.readInt();

            // -1 marks a null source; otherwise the ordinal indexes values(), e.g. 2 becomes
            // values()[2]. This relies on the enum order matching the writer's.
            if (iSource >= 0) {
                source = OperationType.values()[iSource];
            } else {
                source = null;
            }
        }
    }
    protected RestoreSessionInfo getRestoreSessionInfo()
    {
        // Uses the same extra key as hasRestoreSessionInfo; returns null when the intent has no
        // such extra.
        return getIntent().getParcelableExtra("EXTRA_IN_RESTORE_SESSION_INFO");
    }
    protected boolean hasRestoreSessionInfo()
    {
        return getIntent().hasExtra("EXTRA_IN_RESTORE_SESSION_INFO");
    }

    //true, если выполнено перенаправление
    //при необходимости стартует StartActivity
    protected boolean redirectToStartIfPending()
    {
        boolean redirect = false;
        // One-shot: this only runs after redirectHandled was cleared, e.g. after a successful
        // initialization in BaseSmartActivity, and it sets the flag back first so later resumes
        // skip it.
        if (!redirectHandled) {
            redirectHandled = true;
            if (sessionManager.isLoaded()) {
                ActionType actionType = sessionManager.getActionType();
                // A loaded session with a pending action other than EMPTY sends the user to
                // StartActivity. CLEAR_TOP closes any screens above an existing StartActivity in
                // the task.
                if ((actionType != null) && (!actionType.equals(ActionType.EMPTY))) {
                    Intent actionIntent = new Intent(this, StartActivity.class);
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivityForResult(actionIntent, requestCodeFor(StartActivity.class));

                    redirect = true;
                }
            }
        }

        return redirect;
    }

    public void finishWithSuccess()
    {
        // RESULT_OK with an empty intent tells the parent screen that this one completed.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
