/*
 * Confirms a return of the items that sessionManager holds. It lists the items with their totals
 * and asks for a counterpart name and a description, then asks whether to print the return on the
 * fiscal device. Choosing Yes runs printReturn, which executes the device command through
 * stateSaver and then registers the return in onFiscalResult. Choosing No calls
 * engineState.processReturn directly. In both paths the Action passed to processReturn reports an
 * analytics event and clears the return items. ensureUserLoggedIn must build the listeners before
 * prepareContent attaches them, and the screen requires the COMMODITIES_OPERATIONS_RETURN right.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.callbacks.Action;
import ru.obvonex.tabletpos.engine.data.EngineHandle;
import ru.obvonex.tabletpos.engine.fiscal.FprintOperationController;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ScreenOrientation;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.adapter.ReceiptItemAdapter;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;
import ru.obvonex.tabletpos.ui.widget.Drawer;

import org.apache.commons.lang3.BooleanUtils;

public class ReturnConfirmationActivity extends BaseSmartActivity {
  /**
   * These three listeners are null until ensureUserLoggedIn creates them; prepareContent calls it
   * immediately before attaching them.
   */
  private View.OnClickListener confirmClickListener = null;
  private YesNoDialog.ResultCallback printListener = null;
  private TextView.OnEditorActionListener editorActionListener = null;
  
  private Button doneButton = null;
  private EditText descriptionEdit = null;
  private EditText counterPartNameEdit = null;  
  private ListView itemsList;
  
  private TextView totalQuantityView = null;
  private TextView totalSumView = null;
  private Drawer topDrawer;
  
  private String printingMessage;
  private String registerErrorMessage;
  private String quantityTemplate;
  private String sumTemplate;

  /**
   * Re-read from engineState on every refreshContent; printReturn uses it, so printing relies on
   * refreshContent having run.
   */
  private FprintService fprintService;

  @Override
  protected void refreshContent() {
    fprintService = engineState.getKkm();
    populateTotals();
    // Focus starts on the counterpart name, the first field that validateAndPrint checks.
    counterPartNameEdit.requestFocus();
  }

  @Override
  protected void prepareContent() {
    ensureUserLoggedIn();
    counterPartNameEdit.setOnEditorActionListener(editorActionListener);
    doneButton.setOnClickListener(confirmClickListener);
  }
  
  @Override
  protected void initViews() {
    Resources resources = getResources();
    printingMessage = resources.getString(R.string.fprint_printing);
    registerErrorMessage = resources.getString(R.string.return_confirmation_a_msg_register_error);
    quantityTemplate = resources.getString(R.string.return_a_total_quantity_html);
    sumTemplate = resources.getString(R.string.return_a_total_summ_html);
  }

  @Override
  protected void initContent() {
    LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(this);
    inputView = (ViewGroup)inflater.inflate(R.layout.activity_return_confirmation, arenaLayout);
    if(inputView != null) {
      descriptionEdit = (EditText)inputView.findViewById(R.id.edit_description);
      doneButton = (Button)inputView.findViewById(R.id.button_done);      
      totalQuantityView = (TextView)inputView.findViewById(R.id.total_quantity);
      totalSumView = (TextView)inputView.findViewById(R.id.total_summ);
      
      topDrawer = (Drawer)inputView.findViewById(R.id.top_drawer);
      // In landscape the top drawer starts open.
      if (getCurrentOrientation() == ScreenOrientation.LANDSCAPE) {
        topDrawer.setOpen(true, false);
      }
      
      counterPartNameEdit = (EditText)inputView.findViewById(R.id.counter_part_full_name);
      itemsList = (ListView)inputView.findViewById(R.id.items);
      
      // The header background is set only when inflation produced a view.
      headerLayout.setBackgroundResource(R.color.header_background);
    }
  }

  protected void ensureUserLoggedIn() {
    confirmClickListener = new View.OnClickListener() {
      public void onClick(View v) {
      	validateAndPrint();
      }
    };
    
    printListener = new YesNoDialog.ResultCallback() {
      @Override
      public void onResult(Boolean result) {
        // BooleanUtils.isTrue treats null as false, so a null result follows the same path as No
        // and registers the return without printing.
        if (BooleanUtils.isTrue(result)) {
          printReturn();
        } else {
          // Press "No" when asked to print return report on fiscal
          if (!engineState.processReturn(descriptionEdit.getText().toString(), sessionManager.getReturnItems(),
              new Action() {
                @Override
                public void perform() {
                  MoneyFormatter.reportMetricaEventWithKey(ReturnConfirmationActivity.this, "Проведение документов", "Документ возврата поставщику");
                  sessionManager.clearReturn();
                }
              }
            , null, new EngineHandle())) {
            showMessage(registerErrorMessage);
          } else {
            finishWithResult();
          }
        }
      }
    };

    editorActionListener = new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_NULL, such as a hardware Enter key, hides the keyboard and clears focus and is
        // consumed; other actions return false and get the default handling.
        if(actionId == EditorInfo.IME_NULL) {
          hideKeyboard();
          inputView.clearFocus();
          return true;
        } else {
          return false;
        }
      }
    };
  }

  @Override
  protected Integer getCaptionResId() {
    return R.string.return_confirmation_a_caption;
  }  
  
  private void validateAndPrint() {
    // The name is checked before the description, and the first empty field shows its own message
    // and stops. A value made only of spaces is not empty, so it passes. The print question
    // appears only when both fields have text.
    if (counterPartNameEdit.getText().toString().isEmpty()) {
      new InfoMessageDialog(this, 
          getResources().getString(R.string.return_confirmation_a_msg_empty_counter_part_full_name)).show();
    } else if (descriptionEdit.getText().toString().isEmpty()) {
      new InfoMessageDialog(this, 
          getResources().getString(R.string.return_confirmation_a_msg_empty_description)).show();
    } else {
      new YesNoDialog(ReturnConfirmationActivity.this,
          getResources().getText(R.string.return_confirmation_a_msg_print_return_report_on_fprint).toString(),
          printListener).show();
    }    
  }
  
  private void onFiscalResult(OperationResult result) {
    // The return is registered after the device command whatever its result code; if registration
    // fails, only the register error is shown, even when printing worked.
    if (!engineState.processReturn(descriptionEdit.getText().toString(), sessionManager.getReturnItems(),
        new Action() {
          @Override
          public void perform() {
            MoneyFormatter.reportMetricaEventWithKey(ReturnConfirmationActivity.this, "Проведение документов", "Документ возврата поставщику");
            sessionManager.clearReturn();
          }
        }
      , null, new EngineHandle())) {
      showMessage(registerErrorMessage);
    } else {
      // set OK
      setResult(Activity.RESULT_OK, new Intent());
      // A non-OK print result is reported through handleDeviceEventWithDialog and the screen
      // finishes when that dialog closes; the return has already been registered at this point.
      if (result.resultCode != ResultCode.PE_RES_OK) {
        handleDeviceEventWithDialog(result, OperationType.RETURN, new InfoMessageDialog.OnCloseListener() {
          @Override
          public void onClosed() {
            finish();            
          }
        });
      } else {
        finish();
      }
    }
  }

  @Override
  protected boolean checkPrerequisites() {
    return hasPermission(UserRight.COMMODITIES_OPERATIONS_RETURN);
  }
  
  private void populateTotals() {
    List<SalePosition> positions = sessionManager.getReturnItems();
    // Positions are summed from zero with MoneyMath.add, so an empty return shows a total of zero.
    BigDecimal totalAmount = BigDecimal.ZERO;
    
    for (SalePosition salePosition : positions) {
      totalAmount = MoneyMath.add(totalAmount, salePosition.getTotalSum());
    }
    
    // The displayed quantity comes from getReturnCount rather than from the size of the positions
    // list.
    totalQuantityView.setText(Html.fromHtml(String.format(quantityTemplate, Integer.toString(sessionManager.getReturnCount()))));
    totalSumView.setText(Html.fromHtml(String.format(sumTemplate, MoneyFormatter.formatGroupedCents(totalAmount))));
    
    itemsList.setAdapter(new ReceiptItemAdapter(this, positions, true));
  }
  
  private void printReturn() {
    // stateSaver shows printingMessage and calls execute, which sends the counterpart name and the
    // description to the device; onResult passes the outcome to onFiscalResult.
    stateSaver.startOperation(printingMessage, new FprintOperationController.OperationCallback() {
      @Override
      public OperationResult execute() {
        return fprintService.runCommandWithArg(counterPartNameEdit.getText().toString(),
            descriptionEdit.getText().toString());
      }

      @Override
      public void onResult(OperationResult result) {
        onFiscalResult(result);
      }
    });    
  }
  
  private void finishWithResult() {
    setResult(Activity.RESULT_OK, new Intent());
    finish();
  }  
}
