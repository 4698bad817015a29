package ru.obvonex.tabletpos.ui.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import javax.inject.Inject;

import butterknife.ButterKnife;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.di.AppComponent;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.engine.egais.EgaisDocumentActions;
import ru.obvonex.tabletpos.engine.egais.UtmExchange;
import ru.obvonex.tabletpos.engine.integration.cloud.CommodityService;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.ui.activities.AbstractActivity;
import ru.obvonex.tabletpos.ui.activities.fragments.callbacks.ScreenAction;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.input.ActivityHost;
import ru.obvonex.tabletpos.ui.input.BarcodeInputBase;

/**
 * Базовый класс фрагментов.
 */
public abstract class BaseFragment extends Fragment implements ActivityHost {

    /**
     * These fields are injected in onAttach and are null before it. onInjected is the earliest
     * hook where they can be used.
     */
    @Inject protected EngineFacade sessionManager;
    @Inject protected EgaisDocumentActions egaisService;
    @Inject protected UtmExchange egaisHelper;
    @Inject protected CommodityService integrationClient;
    @Inject protected SessionState storage;
    @Inject protected LicenseManager settings;

    private BarcodeInputBase menuController;
    /** True after onResume has been handled. */
    protected boolean wasResumed = false;
    /** True if the fragment was restored from a saved state. */
    protected boolean savedStateRestored;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // By default the host context must implement ScreenAction, or this cast throws
        // ClassCastException. Fragments hosted elsewhere must return false from
        // requiresHostListener.
        if (requiresHostListener()) {
            setHost((ScreenAction) context);
        }
        // Injection runs after setHost, so setHost overrides must not use injected fields.
        Application.from(getContext()).getComponent().fragmentComponent().inject(this);
        onInjected();
    }

    /**
     * Вызывается сразу после внедрения зависимостей поля класса.
     */
    protected void onInjected() {

    }

    /**
     * Вызывается из onAttach для передачи хоста, если {@link #requiresHostListener}
     * возвращает true.
     *
     * @param host хост фрагмента
     */
    public void setHost(ScreenAction host) {

    }

    /**
     * @return true, если в onAttach нужно передать контекст в {@link #setHost}.
     */
    public boolean requiresHostListener() {
        return true;
    }

    /**
     * Используйте onViewReady.
     */
    @Deprecated
    protected void prepareView() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields survive while views are
        // recreated.
        setRetainInstance(true);
    }

    /**
     * Метод должен возвращать идентификатор разметки фрагнента.
     *
     * @return layout.
     */
    protected abstract int getLayoutId();

    /**
     * Вызовите super чтобы работали Views.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return - view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The deprecated hook still runs, before inflation.
        prepareView();
        View v = inflater.inflate(getLayoutId(), container, false);
        // Views are bound before onViewReady so they can be used there. They are unbound in
        // onDestroyView.
        ButterKnife.bind(this, v);
        onViewReady(inflater, v, savedInstanceState);
        // The toolbar is set up after onViewReady. Layouts without R.id.actionbar skip this step.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.actionbar);
        if (toolbar != null) {
            getAbstractActivity().setupToolbar(toolbar);
        }
        return v;
    }

    /**
     * Callback is being executed when view is ready.
     *
     * @param v                  - view
     * @param inflater           - layout inflater
     * @param savedInstanceState - saved state
     */
    protected void onViewReady(LayoutInflater inflater, View v, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the engine is not ready or the activity is redirecting, no listening starts,
        // loadData is skipped and wasResumed is not set.
        if (sessionManager.isReady() && !getAbstractActivity().isRedirecting()) {
            // The handler is created once and reused on later resumes. createActionHandler may
            // return null, which means there is no input handler.
            if (menuController == null) {
                menuController = createActionHandler();
            }
            if (menuController != null) {
                menuController.startListening();
            }
            loadData();
            wasResumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Listening stops only under the same condition that onResume checks.
        if (sessionManager.isReady() && !getAbstractActivity().isRedirecting()) {
            if (menuController != null) {
                menuController.stopListening();
            }
        }
    }

    /**
     * Wrapper around {@link #populateMenu}.
     *
     * @param menu menu
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // This method is final. Subclasses override populateMenu, which runs only when the engine
        // is ready and the activity is not redirecting.
        if (sessionManager.isReady() && !getAbstractActivity().isRedirecting()) {
            populateMenu(menu);
        }
    }

    public void populateMenu(Menu menu) {
    }

    /**
     * @return - Создаёт обработчик событий от устройств ввода.
     */
    protected BarcodeInputBase createActionHandler() {
        return null;
    }

    /**
     * Загружает данные фрагмента.
     */
    protected void loadData() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity's handleResult sees every result first. onFragmentResult runs only when
        // there is no input handler or the handler did not consume the result.
        getAbstractActivity().handleResult(requestCode, resultCode, data);
        if (menuController == null || !menuController.handleActivityResult(requestCode, resultCode, data)) {
            onFragmentResult(requestCode, resultCode, data);
        }
    }

    /**
     * Вызывается после получения результата от activity, удобно override вместо
     * <code>onActivityResult</code>.
     *
     * @param requestCode код вызова
     * @param resultCode  код результата
     * @param data        полученные данные
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Использует {@link #onSaveState} для сохранения состояния фрагмента.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // This method is final. Subclasses save their state through onSaveState, which writes into
        // the bundle before the base class saves.
        onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Сохраняет состояние фрагмента в bundle.
     *
     * @param state состояние фрагмента.
     */
    protected void onSaveState(Bundle state) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedStateRestored is true only when a bundle is given. onRestoreState is called even
        // when the bundle is null.
        savedStateRestored = savedInstanceState != null;
        onRestoreState(savedInstanceState);
    }

    /**
     * Восстанавливает состояние фрагмента из bundle.
     *
     * @param savedInstanceState ранее сохраненное состояние фрагмента.
     *                           Значение null указывает на то, что состояние отсутствует.
     */
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Скрывает экранную клавиатуру.
     *
     * @param view view, окно которого владеет вводом.
     */
    protected void hideKeyboard(View view) {
        // A null view is ignored.
        if (view != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Вызывается из onStop для освобождения ресурсов.
     */
    protected void releaseResources() {

    }

    /**
     * Возвращает активити фрагмента.
     */
    public AbstractActivity getAbstractActivity() {
        // This assumes the host activity is an AbstractActivity. Any other activity causes
        // ClassCastException.
        return (AbstractActivity) getActivity();
    }

    public AppComponent getAppComponent() {
        return ((Application) getActivity().getApplication()).getComponent();
    }

    /**
     * Передаёт операцию с указанным правом в {@link AbstractActivity#performOperation}.
     *
     * @param right право пользователя.
     * @return результат активити.
     */
    public boolean performOperation(final UserRight right) {
        return getAbstractActivity().performOperation(right);
    }

    /**
     * Выводит диалог с сообщением из ресурсов.
     * Гарантирует что вызов произойдет уже на UI теред
     *
     * @param msgId           ИД сообщения.
     * @param onCloseListener колбек.
     */
    public void showInputDialog(final int msgId, final InfoMessageDialog.OnCloseListener onCloseListener) {
        showDialog(getString(msgId), onCloseListener, true);
    }

    /**
     * Выводит диалог с сообщением.
     *
     * @param msgId ИД сообщения.
     */
    public void showMessage(final int msgId) {
        showDialog(getString(msgId), null, true);
    }

    /**
     * Выводит диалог с сообщением.
     *
     * @param msg сообщение.
     */
    public void showMessage(final String msg) {
        showDialog(msg, null, true);
    }

    public interface OnDataChangedListener {

        void onDataChanged();
    }

    /**
     * Выводит диалог с сообщением.
     *
     * @param msg сообщение.
     */
    public void showMessage(final String msg, final InfoMessageDialog.OnCloseListener onCloseListener) {
        showDialog(msg, onCloseListener, true);
    }

    /**
     * Выводит диалог с сообщением из ресурсов.
     * Гарантирует что вызов произойдет уже на UI теред
     *
     * @param resMessage      ИД сообщения.
     * @param onCloseListener колбек.
     * @param autoClose       setting autoClose.
     */
    public void showDialog(final int resMessage, final InfoMessageDialog.OnCloseListener onCloseListener, boolean autoClose) {
        showDialog(getString(resMessage), onCloseListener, autoClose);
    }

    public void showDialog(final String message, final InfoMessageDialog.OnCloseListener onCloseListener, final boolean autoClose) {
        // Creating the dialog is posted to the UI thread, so this can be called from any thread.
        // getActivity() must still be non-null at the time of the call.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoMessageDialog dialog = new InfoMessageDialog(getActivity(), message, onCloseListener, autoClose);
                dialog.show();
            }
        });
    }


    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        getAbstractActivity().setOnKeyListener(keyListener);
    }


    public ScreenOrientation getEngine2() {
        return getAbstractActivity().getCurrentOrientation();
    }

    @Override
    public boolean hasWindowFocus() {
        return getAbstractActivity().hasWindowFocus();
    }

    @Override
    public Context getContext() {
        // This returns the activity, so it is null while the fragment is detached.
        return getActivity();
    }

    public int getRequestCode(Class<? extends Activity> cls) {
        return getAbstractActivity().requestCodeFor(cls);
    }

    /**
     * Вызывает startScan у обработчика ввода, если он создан.
     */
    public void resetActionHandler() {
        // Does nothing until a handler exists, that is, until the first onResume that passes the
        // readiness check.
        if (menuController != null) {
            menuController.startScan();
        }
    }

    /**
     * Запускает активити по классу.
     *
     * @param cls - класс активити для запуска.
     */
    public void startActivity2(Class<? extends Activity> cls) {
        // The request code comes from the activity for this class, so the result matches
        // getRequestCode checks in onFragmentResult.
        startActivityForResult(new Intent(getActivity(), cls), getRequestCode(cls));
    }

    /**
     * Проверяет, есть ли активное сетевое подключение.
     *
     * @return Возвращает true если сеть доступна.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active network counts as available. Its connection state is not checked.
        return activeNetwork != null;
    }
}
