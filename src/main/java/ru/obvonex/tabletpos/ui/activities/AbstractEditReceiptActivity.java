/*
 * Hosts a receipt-editing screen made of an edit fragment for the current receipt, a pay button
 * with the total and, in landscape, a commodity or position list beside it. onCreateContent builds
 * or reuses both fragments by tag. The edit fragment then reports changes through
 * onReceiptChanged, which refreshes the bottom bar and, for payback, reloads the list. Back and
 * data changes both lead to confirmExit, which clears the receipt before finishing. Subclasses
 * supply the edit fragment, the pay button text and what checkLogin does on pay, and ensureReady
 * reads the operation type from an intent extra.
 */
package ru.obvonex.tabletpos.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.BooleanUtils;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractCommodityInfoListFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.AbstractEditReceiptFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.BaseFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.CommodityListFragment;
import ru.obvonex.tabletpos.ui.activities.fragments.PositionListFragment;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseActivity;

/**
 * Абстрактный класс, который отображает список позиций в активном чеке и позволяет не только добавить еще одну, но и
 * редактировать текущий чек.
 */
public abstract class AbstractEditReceiptActivity extends AbstractDataManagementActivity
	implements AbstractCommodityInfoListFragment.ListCallback,
	AbstractCommodityInfoListFragment.ScanCallback,
	AbstractEditReceiptFragment.ReceiptListener,
	BaseFragment.OnDataChangedListener {

    public AbstractEditReceiptActivity() {
		super(false);
	}

	/**
	 * Created or found in onCreateContent and relied on by the later callbacks without a null
	 * check. The subclass casts it to its own fragment type.
	 */
	protected AbstractEditReceiptFragment editReceiptFragment;
    /**
     * Set only in landscape, so each use in this class and its subclass checks it for null first.
     */
    protected AbstractCommodityInfoListFragment commodityListFragment;

    private Button payButton;
    private LinearLayout buttonLayout; //обертка для кнопок внизу формы
    private TextView totalPriceView;

    @Override
    public void refreshList() {
        reloadData();
    }

    protected abstract void checkLogin();

    @Override
    protected void onPostInit() {
    	// Runs once per restore: the flag is cleared below whether or not an activity was
    	// relaunched.
    	if (hasRestoreExtra) {
		    Class activityClass = null;
    		BaseActivity.RestoreSessionInfo restoreSessionInfo = getRestoreSessionInfo();
    		// Only sell and payback sessions are resumed, and only when the user holds at least
    		// one of the saved permissions. Any other source leaves activityClass null, so the
    		// screen starts fresh.
    		if (restoreSessionInfo != null && hasAnyPermission(restoreSessionInfo.permissions)) {
			    switch (restoreSessionInfo.source) {
				    case SELL:
				    case PAYBACK:
				    case PAYBACK_BY_SUM: activityClass = restoreSessionInfo.activityClass; break;
				    //в остальных деятельностях будем начинать с нуля
			    }
    		}
		    if (activityClass != null) {
			    Intent intent = new Intent(this, activityClass);
			    intent.putExtra("EXTRA_IN_RESTORE_SESSION_INFO", restoreSessionInfo);
			    // The saved session info is passed on to the relaunched activity, with a request
			    // code taken from its class.
			    startActivityForResult(intent, requestCodeFor(activityClass));
		    }
		    hasRestoreExtra = false;
	    }
    }

    /**
     * Сигнал чтения со сканера: сбрасываем строку ввода
     */
    @Override
    public void onScan() {
        editReceiptFragment.resetActionHandler();
    }

    @Override
    public void onDataChanged() {
        // A data change reported by a fragment takes the same exit path as Back, including the
        // confirmation when the receipt has positions.
        confirmExit();
    }

    /**
     * реакция на Back
     */
    @Override
    public void onBackPressed() {
        if (!isBackHandledByList()) {
            confirmExit();
        }
    }

    /**
     * Выход с экрана: пустой чек очищается сразу, иначе запрашивается подтверждение
     */
    private void confirmExit() {
        if (editReceiptFragment.getReceiptModel().getPositionCount() == 0) {
            editReceiptFragment.clearReceipt();
            finishWithRestart();

        } else {
            ConfirmDialog.ConfirmCallback callback = new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onResult(Boolean result) {
                    // isTrue treats null as false, so only an explicit confirmation clears the
                    // receipt; a false or null result leaves it intact.
                    if (BooleanUtils.isTrue(result)) {
                        //обнуляем текущий чек и выходим
                        editReceiptFragment.clearReceipt();
                        finishWithRestart();
                    }
                }
            };

            ConfirmDialog dialog = new ConfirmDialog(this,
                    getString(R.string.receipt_list_a_exit_warning_text),
                    getString(R.string.receipt_list_a_exit_warning_header),
                    callback);

            // Confirming discards the receipt, so the positive button shows the remove text in
            // red.
            dialog.setPositiveText(getString(R.string.receipt_list_a_remove_positive_btn_text));
            dialog.setPositiveTextColor(getResources().getColor(R.color.dialog_button_textcolor_red));
            dialog.setNegativeText(getString(R.string.receipt_list_a_remove_negative_btn_text));
            dialog.show();
        }
    }

    protected abstract AbstractEditReceiptFragment createEditReceiptFragment();


    @Override
    protected void onBindControls() {

    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_receipt_list);

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        payButton = (Button) findViewById(R.id.button_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });
        totalPriceView = (TextView) findViewById(R.id.total_price);

        // Looking up the fragment by tag first reuses the one the FragmentManager restored after
        // recreation, so a rotation does not add a second edit fragment.
        editReceiptFragment = (AbstractEditReceiptFragment)
                getSupportFragmentManager().findFragmentByTag("TAG_EDIT_RECEIPT_FRAGMENT");
        if (editReceiptFragment == null) {
            editReceiptFragment = createEditReceiptFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_edit_receipt, editReceiptFragment, "TAG_EDIT_RECEIPT_FRAGMENT")
                    .commit();
        }

        // The commodity list exists only in landscape. In portrait, commodityListFragment stays
        // null, so createDataSource returns null and Back goes straight to confirmExit.
        if (getCurrentOrientation() == ScreenOrientation.LANDSCAPE) {
            // A new list is added when there is no saved state, or when none was restored, for
            // example after rotating from portrait where no list existed. Otherwise the restored
            // list is reused.
            if (savedInstanceState == null
                    || getSupportFragmentManager().findFragmentByTag("TAG_COMMODITY_LIST_FRAGMENT") == null) {
                // Payback gets a PositionListFragment. Every other type gets a
                // CommodityListFragment for that type, including a missing extra, which
                // ensureReady maps to SELL.
                switch (ensureReady()) {
                    case PAYBACK:
                        commodityListFragment =
                                PositionListFragment.newInstance(false, false, OperationType.PAYBACK);
                        break;
                    default:
                        commodityListFragment =
                                CommodityListFragment.newInstance(false, true , ensureReady());
                        break;
                }
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container_commodity_list, commodityListFragment
                                , "TAG_COMMODITY_LIST_FRAGMENT")
                        .commit();

            } else {
                commodityListFragment = (AbstractCommodityInfoListFragment)
                        getSupportFragmentManager().findFragmentByTag("TAG_COMMODITY_LIST_FRAGMENT");
            }
        }
    }

    /**
     * Если кол-во позиций в чеке равно нулю, то скрываем кнопки внизу формы.
     */
    @Override
    public void onReceiptChanged() {
        buttonLayout.setVisibility(editReceiptFragment.getReceiptModel().getPositionCount() == 0 ? View.GONE : View.VISIBLE);
        // The text resource is read again on every change, so a subclass may return a different
        // one depending on the receipt.
        payButton.setText(getResources().getString(getPayButtonTextRes()));

        totalPriceView.setText(MoneyFormatter.formatGroupedCents(editReceiptFragment.getReceiptModel().getPayable()));

        // Only payback has a case here, so other operation types leave the list as it is.
        if (getCurrentOrientation() == ScreenOrientation.LANDSCAPE) {
            switch (ensureReady()) {
                case PAYBACK: reloadData(); //для возврата перечитываем список
            }
        }
    }

    protected abstract int getPayButtonTextRes();

    @Override
    public ActivityCallbacks createDataSource() {
        if (commodityListFragment != null) {
            return commodityListFragment.getContent();
        } else return null;

    }

    /**
     * функция проверяет, может ли обработать Back список
     * @return true - список обработал, false - нет
     */
    private boolean isBackHandledByList() {
        // With no list, as in portrait, Back is never claimed. Otherwise canExit decides, and true
        // means the list used Back, so no exit dialog appears.
        return commodityListFragment == null ? false : commodityListFragment.canExit();
    }

	/**
	 * Maps the intent's ordinal to an OperationType. It falls back to SELL when the extra is
	 * missing (default -1) or out of range; for example, an ordinal equal to values().length fails
	 * the upper check and gives SELL.
	 */
	protected OperationType ensureReady() {
		int ordinal = getIntent().getIntExtra("IN_OPERATION_TYPE_ORDINAL", -1);
		return ordinal >= 0 && ordinal < OperationType.values().length
				? OperationType.values()[ordinal]
				: OperationType.SELL;
	}
}
