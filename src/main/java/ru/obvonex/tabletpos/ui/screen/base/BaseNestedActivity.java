/*
 * Screen base that wraps subclass content in a common header with caption, back, status, about and
 * camera-scan buttons. It also keeps a device status icon refreshed and reports device operation
 * errors. onCreate builds the state saver after base injection, inflates the header, then lets
 * subclasses fill the content area before ButterKnife binds. While the screen is resumed,
 * refreshStatus reschedules itself every 500 ms through RefreshHandler, which exists from onStart
 * to onStop. The icon is red, green or yellow depending on the device connection, its clock and
 * the base license. Saved instance state passes through FprintOperationController so its state
 * carries across recreation.
 */
package ru.obvonex.tabletpos.ui.screen.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.Date;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.licensing.model.LicenseType;
import ru.obvonex.tabletpos.ui.dialog.AboutDialog;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.StateDialog;

@Deprecated
public abstract class BaseNestedActivity extends BaseActivity 
{
    /**
     * Handles messages on the thread whose Looper was current when it was built, which is the
     * thread running onStart; only WM_REFRESH_STATUS is acted on.
     */
    private static class RefreshHandler extends Handler
    {
        private BaseNestedActivity owner = null;
        
        public RefreshHandler(BaseNestedActivity owner)
        {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case WM_REFRESH_STATUS: {
                    if (owner != null) {
                        owner.refreshStatus();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Message code for the periodic status refresh.
     */
    private static final int WM_REFRESH_STATUS = 123;

    // controls
    protected TextView captionView;
    private ImageButton backButton;
    private ImageButton statusButton;
    private ImageButton aboutButton;
    private ImageButton scanButton;
    protected LinearLayout headerLayout;
    protected ViewGroup arenaLayout;
    
    /**
     * Created in onCreate after super.onCreate, because it needs the injected engineState.
     */
    protected FprintOperationController stateSaver;
    private RefreshHandler refreshHandler;
    /**
     * Volatile flag read by refreshStatus; true between onResume and onPause.
     */
    private volatile boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //сохранение состояния
        stateSaver = new FprintOperationController(this, engineState);
        
        // Order matters: initHeader creates arenaLayout and sets the content view before initViews
        // and initContent run. ButterKnife binds afterwards, so it sees the views added by
        // initContent.
        initHeader();
        initViews();
        initContent();
        ButterKnife.bind(this);

        // A subclass returns null to leave the caption unset.
        if (getCaptionResId() != null) {
            setCaption(getResources().getString(getCaptionResId()));
        }

        // Style 0 gives this window no animations.
        getWindow().setWindowAnimations(0);
    }
    
    //возвращает ссылку на обработчик состояния, если используем
    protected FprintOperationController.OperationCallback getStateCallback()
    {
        // Null by default; a subclass returns the callback that restoreState should report to.
        return null;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The saver writes its state into the same bundle before the framework adds its own.
        stateSaver.saveState(outState);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The callback is installed before restoreState, so the restored state is handled by this
        // screen's callback.
        stateSaver.setHandler(getStateCallback());
        stateSaver.restoreState(savedInstanceState);
    }

    protected abstract Integer getCaptionResId();
    protected abstract void initContent();

    protected void setCaption(final String caption)
    {
        if (captionView != null) {
            captionView.setText(caption);
        }
    }

    protected void setAboutVisibility(int visibility)
    {
        // Only valid after onCreate, once initHeader has found the button.
        aboutButton.setVisibility(visibility);
    }

    @Deprecated
    protected void initViews()
    {
    }

    @Override
    protected void onStart() 
    {
        // A fresh handler on every start; onStop drops it so refreshStatus stops rescheduling.
        refreshHandler = new RefreshHandler(this);
        super.onStart();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        resumed = true;
        // Starts the 500 ms refresh loop.
        refreshStatus(); 
    }

    @Override
    protected void onPause() 
    {
        // Cleared before super.onPause, so a refresh already queued finds it false and stops the
        // loop.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() 
    {
        refreshHandler = null;
        super.onStop();
    }

    private void refreshStatus()
    {
        if (resumed) {
            if (engineState.getKkm() != null) {
                // Red is the default, and the icon is only updated when a device is present.
                int imageId = R.drawable.header_status_red;

                FprintService fprintService = engineState.getKkm();
                int counterValue =  fprintService.getCounter();
                Date date =  fprintService.getDeviceTime();
                // A zero counter counts as synchronized. Otherwise the device time must be
                // non-null and no more than Limits.TIMEOUT_MILLIS behind now; a device time ahead
                // of now also passes.
                boolean timeSynced = (counterValue == 0) || ((date != null) &&
                        (Limits.TIMEOUT_MILLIS >= (new Date().getTime() - date.getTime())));
                FprintService.ConnectionState connectionState = fprintService.getConnectionState();
                boolean online =
                        (connectionState == FprintService.ConnectionState.CONNECTED) ||
                        (connectionState == FprintService.ConnectionState.EMULATION);

                // Green needs the device connected or emulated, plus a synchronized clock when
                // isNewOrderTaxes is on; a failed BASE license check turns green into yellow.
                // Example: connected, setting off and license valid gives green, while a
                // disconnected device stays red.
                if (online && (!AppSettings.getInstance().isNewOrderTaxes() || timeSynced)) {
                    imageId = R.drawable.header_status_green;

                    if (!licenseChecker.checkLicense(LicenseType.BASE)) {
                        imageId = R.drawable.header_status_yellow;
                    }
                }

                statusButton.setImageResource(imageId);
            }

            if (refreshHandler != null) {
                Message handlerMsg = refreshHandler.obtainMessage(WM_REFRESH_STATUS);
                // Removing pending messages first keeps at most one refresh queued, even when
                // onResume calls this while a message is outstanding.
                refreshHandler.removeMessages(WM_REFRESH_STATUS);
                refreshHandler.sendMessageDelayed(handlerMsg, 500);
            }
        }
    }

    protected boolean hasPermission(UserRight permission)
    {
        // Checked against the SessionManager singleton's current session, not the injected
        // sessionManager.
        return SessionManager.getInstance().hasRight(permission);
    }

    protected boolean hasAnyPermission(UserRight[] permissions)
    {
        // Stops at the first granted right; an empty array gives false.
        boolean hasAny = false;
        for (UserRight permission : permissions) {
            if (hasPermission(permission)) {
                hasAny = true;
                break;
            }
        }

        return hasAny;
    }

    protected void handleDeviceEvent(OperationResult result, OperationType cmd)
    {
        handleDeviceEventWithDialog(result, cmd, null);
    }

    protected void handleDeviceEventWithDialog(OperationResult result, OperationType cmd, InfoMessageDialog.OnCloseListener listener)
    {
        // OK and TERMINATED are silent, and the critical-operation error is only journaled. Every
        // other code is journaled and also shown in a dialog that calls listener on close;
        // listener may be null.
        switch (result.resultCode)
        {
            case PE_RES_OK:
            case PE_RES_TERMINATED: {
                break;
            }
            case PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION: {
                EventJournal.logEvent(LogLevel.ERROR, cmd,
                        String.format(getResources().getString(R.string.registered_event_fprint_error_template),
                                describeDeviceEvent(result)));
                break;
            }
            default: {
                EventJournal.logEvent(LogLevel.ERROR, cmd,
                        String.format(getResources().getString(R.string.registered_event_fprint_error_template),
                                describeDeviceEvent(result)));

                final OperationResult finalResult = result;
                final InfoMessageDialog.OnCloseListener finalListener = listener;

                // Posted to the UI thread so callers on other threads can still show the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new InfoMessageDialog(BaseNestedActivity.this, describeDeviceEvent(finalResult), finalListener)
                                .show();
                    }
                });

                break;
            }
        }
    }

    protected String describeDeviceEvent(OperationResult result)
    {
        // Returns null when there is no engine or no device; otherwise the device builds the text
        // from the result and the app resources.
        return (engineState != null) && (engineState.getKkm() != null)
                ? engineState.getKkm().getErrorMessage(result, getResources())
                : null;
    }

    private void initHeader()
    {
        // Inflated without a parent and set as the whole content view. Every header view is looked
        // up in it, so the layout must contain all these ids.
        View target = LayoutInflater.from(this).inflate(R.layout.base_activity_layout, null);
        if (target != null)
        {
            headerLayout = (LinearLayout)target.findViewById(R.id.header);
            captionView = (TextView)target.findViewById(R.id.text_caption);
            backButton = (ImageButton)target.findViewById(R.id.button_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            statusButton = (ImageButton)target.findViewById(R.id.button_status);
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new StateDialog(BaseNestedActivity.this, engineState, licenseChecker).show();
                }
            });
            aboutButton = (ImageButton)target.findViewById(R.id.button_about);
            aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AboutDialog(BaseNestedActivity.this).show();
                }
            });
            scanButton = (ImageButton)target.findViewById(R.id.button_scan_by_camera);
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanByCamera();
                }
            });

            arenaLayout = (ViewGroup)target.findViewById(R.id.arena);
            
            target.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // отключаем стандартную обрботку нажатий клавиш
                    return true;
                }
            });
            
            setContentView(target);
        }
    }

    public void scanByCamera() {
        // The scan result comes back to onActivityResult with request code 1000.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        startActivityForResult(intent, 1000);
    }
}
