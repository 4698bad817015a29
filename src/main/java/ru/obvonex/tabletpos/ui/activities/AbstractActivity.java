package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Base of the menu and document screens. The subclass builds its content (onCreateContent), binds
 * its controls (onBindControls), enables them by the user's rights on every resume (isEditMode:
 * false when the user may do nothing here) and then runs onPostInit; initialized is true after the
 * first onPostInit. While the engine is not ready (InitializationActivity is started) or a pending
 * action sends the user to the main menu, the screen is redirecting and skips these steps. A screen
 * that takes barcodes supplies createController().
 */
public abstract class AbstractActivity extends BaseActivity {

    protected boolean initialized;
    protected FprintOperationController stateManager;
    protected BarcodeInputBase controller;
    private boolean redirecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateManager = new FprintOperationController(this, engineState);
        onCreateContent(savedInstanceState);
        ButterKnife.bind(this);
        onBindControls();
        controller = createController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        redirecting = !engineState.isReady();
        if (redirecting) {
            Intent initIntent = new Intent(this, InitializationActivity.class);
            initIntent.putExtra("CAN_CREATE_DEMO_DB", canCreateDemoDb());
            startActivity(initIntent);
            return;
        }
        redirecting = redirectToStartIfPending();
        if (redirecting)
            return;
        if (!isEditMode()) {
            showDialog(insufficientRightsText, new InfoMessageDialog.OnCloseListener() {
                @Override
                public void onClosed() {
                    finish();
                }
            });
            return;
        }
        if (controller != null)
            controller.startListening();
        onPostInit();
        initialized = true;
    }

    @Override
    protected void onPause() {
        if (controller != null && !redirecting)
            controller.stopListening();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleResult(requestCode, resultCode, data);
        if (controller != null)
            controller.handleActivityResult(requestCode, resultCode, data);
    }

    /** 101 (log out) and 102 (exit) from a child screen are passed down to the main menu. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 101 || resultCode == 102) {
            setResult(resultCode, new Intent());
            finish();
        }
    }

    public boolean isRedirecting() {
        return redirecting;
    }

    /** A fragment's own toolbar: the screen title, and back on its navigation button. */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle(getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected abstract void onCreateContent(Bundle savedInstanceState);

    protected void onBindControls() {
    }

    protected void onPostInit() {
    }

    protected abstract boolean isEditMode();

    protected BarcodeInputBase createController() {
        return null;
    }

    /** Starts a camera scan through the barcode controller. */
    protected void refreshController() {
        if (controller != null)
            controller.startScan();
    }

    public boolean performOperation(UserRight right) {
        return SessionManager.getInstance().hasRight(right);
    }

    /** True when the user holds every right of the list. */
    protected boolean performOperations(UserRight[] rights) {
        for (UserRight right : rights) {
            if (!performOperation(right))
                return false;
        }
        return true;
    }

    /** Size of the window of a screen shown as a dialog; closeOnTouchOutside lets a tap outside close it. */
    protected void applyWindowSize(int width, int height, boolean closeOnTouchOutside) {
        getWindow().setLayout(width, height);
        setFinishOnTouchOutside(closeOnTouchOutside);
    }

    /** The payment screens fill the window. */
    protected void setDialogSize() {
        applyWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    /** True when the screen was started to resume a document of the saved session. */
    protected boolean isRestoringSession() {
        return hasRestoreExtra;
    }

    public void showErrorMessage(String message) {
        showMessage(message);
    }

    /** True when the user holds at least one right of the list. */
    protected boolean hasAnyPermission(UserRight[] rights) {
        for (UserRight right : rights) {
            if (performOperation(right))
                return true;
        }
        return false;
    }

    /** The entered sum does not cover the document. */
    public void onInsufficientSum(String message) {
        showMessage(message);
    }

    /** A screen part that handles Back itself; canExit() is true when it did. */
    public interface ExitGuard {
        boolean canExit();
    }

    /** A device error other than OK or TERMINATED is journaled and shown. */
    protected void handleDeviceError(OperationResult result,
                                     OperationType type) {
        if (result.resultCode == ResultCode.PE_RES_OK
                || result.resultCode == ResultCode.PE_RES_TERMINATED)
            return;
        String text = engineState.getKkm() != null ? engineState.getKkm().getErrorMessage(result, getResources()) : null;
        EventJournal.logEvent(LogLevel.ERROR, type,
                getString(R.string.registered_event_fprint_error_template, text));
        showDialog(text, null);
    }

    public FprintOperationController getOperationController() {
        return stateManager;
    }
}
