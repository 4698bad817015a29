/*
 * Adds the startup checks that every resume must pass before a screen shows its content, in this
 * order: engine and storage initialized, no reinitialization pending, a user logged in, and no
 * pending redirect to StartActivity. Child screens are started for results. onActivityResult
 * passes result codes 101 and 102 up to the parent and marks the next resume as coming from inside
 * the app, so that resume skips login. Subclasses supply prepareContent, refreshContent and
 * checkPrerequisites; failing the last check finishes the screen with result 104.
 */
package ru.obvonex.tabletpos.ui.screen.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.PreferenceStore;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.ui.screen.InitializationActivity;
import ru.obvonex.tabletpos.ui.screen.LoginActivity;
import ru.obvonex.tabletpos.ui.screen.UserSelectActivity;

@Deprecated
public abstract class BaseSmartActivity extends BaseNestedActivity 
{
    /**
     * True when the next login check may be skipped. onCreate sets it for callers in this package,
     * onActivityResult sets it on entry, and every ensureUserLoggedIn call resets it.
     */
    private boolean fromSameApp = false;

    protected ViewGroup inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //определим, вызвана ли текущая активность этим приложение (а не пришли по intent'у из другого)
        //если true, то повторный вход ч/з пользователей не требуется
        ComponentName caller = getCallingActivity();
        // getCallingActivity is only non-null when this screen was started for a result, so a
        // plain startActivity leaves fromSameApp false.
        if (caller != null) {
            if (getPackageName().equalsIgnoreCase(caller.getPackageName())) {
                fromSameApp = true;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always leaves with result 103, the same code that finishWithRestart sets.
        setResult(103, new Intent());
        finish();
    }

    @Override()
    protected void onResume() {
        super.onResume();

        if (!engineState.isReady() || !appSettings.hasStorage()) {
            Intent initIntent = new Intent(this, InitializationActivity.class);
            initIntent.putExtra("CAN_CREATE_DEMO_DB", canCreateDemoDb());
            startActivityForResult(initIntent, requestCodeFor(InitializationActivity.class));
        } else if (allowReinit() && PreferenceStore.getBoolean("DateBaseCreatedByServiceKkmActivities", false)) {
            Intent initIntent = new Intent(this, InitializationActivity.class);
            initIntent.putExtra("CAN_CREATE_DEMO_DB", canCreateDemoDb());
            initIntent.putExtra("REINIT", true);
            startActivityForResult(initIntent, requestCodeFor(InitializationActivity.class));
        } else {
            prepareContent();
            // prepareContent runs on every resume that gets past initialization, even if login
            // then starts another screen. refreshContent and checkPrerequisites run only once a
            // user is logged in and no redirect was started.
            if (ensureUserLoggedIn()) {
                if (!redirectToStartIfPending()) {
                    refreshContent();

                    if (!checkPrerequisites()) {
                        setResult(104, new Intent());
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	private boolean ensureUserLoggedIn()
    {
        // After finishWithRestart, if a user is still logged in, the flag is consumed and login is
        // skipped once.
        if ((finishRequested) && (SessionManager.getInstance().getCurrent() != null)) {
            finishRequested = false;
        } else {
            if (SessionManager.getInstance().getCurrent() == null) {
                finishRequested = false;
                fromSameApp = false;
            }
            try {
                if (!fromSameApp) {
                    SessionManager.getInstance().clear();
                    List<Item> users = DictionaryRepository.getInstance().getItems();

                    // A single user without a password hash is logged in directly, and
                    // authenticate's result decides whether content is shown. A single user with a
                    // password goes to LoginActivity; zero or several users go to
                    // UserSelectActivity.
                    if (users.size() == 1)
                    {
                        Item user = users.get(0);

                        if (!user.hasPasswordHash()) {
                            return SessionManager.getInstance().authenticate(user.getCode(), null);
                        }
                        startActivityForResult(
                                new Intent(this, LoginActivity.class).putExtra("userId", user.getId()),
                                requestCodeFor(LoginActivity.class)
                        );
                        return false;
                    }

                    startActivityForResult(new Intent(this, UserSelectActivity.class), requestCodeFor(UserSelectActivity.class));
                    return false;
                }
            }
            finally {
                // Reset on every path, so only the resume right after onCreate or onActivityResult
                // can skip login.
                fromSameApp = false;
            }
        }
        return true;
    }

    abstract protected boolean checkPrerequisites();

    abstract protected void prepareContent();
    abstract protected void refreshContent();

    protected void requestInputFocus()
	{
	    if (inputView != null) {
            inputView.requestFocus();
        }
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        fromSameApp = true;
        // Results 101 and 102 from a child are passed up unchanged; the request-code checks below
        // still run afterwards.
        if (resultCode == 101) {
            setResult(101, new Intent());
            finish();
        } else if (resultCode == 102) {
            setResult(102, new Intent());
            finish();
        }

        if (requestCode == requestCodeFor(InitializationActivity.class)) {
            // After a successful initialization, the next resume must log in again and check for a
            // pending StartActivity redirect.
            if (resultCode == RESULT_OK) {
                fromSameApp = false;
                redirectHandled = false;
            }
            if (resultCode == RESULT_CANCELED) {
                //при неудачной инциализации выйдем на старт
                this.finish();
            }
        } else if (requestCode == requestCodeFor(UserSelectActivity.class)) {
            // Leaving user selection without a choice closes this screen with result 101.
            if (resultCode == RESULT_CANCELED) {
                setResult(101, new Intent());
                finish();
            }
        }
    }
	
    protected void hideKeyboard()
    {
        if (inputView != null) {
            // Hides the soft keyboard using inputView's window token; nothing happens when
            // inputView is null.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }
}
