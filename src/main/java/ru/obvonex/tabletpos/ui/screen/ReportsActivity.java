/*
 * Shows a reports menu whose four buttons open the cash reports, management reports, documents
 * journal and operation log screens, each through startActivityForResult. initContent finds the
 * buttons in the inflated layout, prepareContent attaches their click listeners, and
 * checkPrerequisites enables each button from the current user's rights. The cash reports button
 * also needs an open session. The screen counts as usable when at least one of the four entries is
 * allowed.
 */
package ru.obvonex.tabletpos.ui.screen;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.access.UserRight;
import ru.obvonex.tabletpos.ui.screen.base.BaseSmartActivity;

public class ReportsActivity extends BaseSmartActivity {
  /**
   * Rights that unlock the cash reports entry; hasAnyPermission makes any single one of them
   * enough.
   */
  private static final UserRight[] cashReportTypes = new UserRight[] {
      UserRight.CASH_REPORTS_X_REPORT,
      UserRight.CASH_REPORTS_Z_REPORT
  };
  
  /**
   * Rights that unlock the management reports entry; holding any one of these seven enables the
   * button.
   */
  private static final UserRight[] managementReportTypes = new UserRight[] {
      UserRight.MANAGEMENT_REPORTS_STOCK_REPORT,
      UserRight.MANAGEMENT_REPORTS_SALES_REPORT,
      UserRight.MANAGEMENT_REPORTS_CONSOLIDATED_SALES_REPORT,
      UserRight.MANAGEMENT_REPORTS_GROSS_PROFIT_REPORT,
      UserRight.MANAGEMENT_REPORTS_PROCUREMENT_REPORT,
      UserRight.MANAGEMENT_REPORTS_COMMODITIES_MOVEMENTS_REPORT,
      UserRight.MANAGEMENT_REPORTS_ALCOHOL_REPORT
  };
  
  private Button cashReportsButton;
  private Button managementReportsButton;
  private Button documentsJournalButton;
  private Button logButton;

  @Override
  protected void refreshContent() {
  }

  @Override
  protected void prepareContent() {
    // Each listener starts its target screen for a result, using the request code that
    // requestCodeFor derives from the target class.
    cashReportsButton.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View view) {
                                             Intent intent = new Intent(ReportsActivity.this, CashReportsActivity.class);
                                             startActivityForResult(intent, requestCodeFor(CashReportsActivity.class));
                                           }
                                         }
    );
    managementReportsButton.setOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View view) {
                                                   Intent intent = new Intent(ReportsActivity.this, ManagementReportsActivity.class);
                                                   startActivityForResult(intent, requestCodeFor(ManagementReportsActivity.class));
                                                 }
                                               }
    );
    documentsJournalButton.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                  Intent intent = new Intent(ReportsActivity.this, DocumentsJournalActivity.class);
                                                  startActivityForResult(intent, requestCodeFor(DocumentsJournalActivity.class));
                                                }
                                              }
    );
    logButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          Intent intent = new Intent(ReportsActivity.this, LogViewActivity.class);
          startActivityForResult(intent, requestCodeFor(LogViewActivity.class));
        }
      }
    );
  }

  @Override
  protected Integer getCaptionResId() {
    return R.string.reports_a_caption;
  }

  @Override
  protected void initContent() {
    // Because arenaLayout is passed as the root, inflate attaches the layout to it and returns
    // that root, so inputView is the arena layout.
    LayoutInflater inflater = (LayoutInflater)LayoutInflater.from(this);
    inputView = (ViewGroup)inflater.inflate(R.layout.activity_reports, arenaLayout);
    // The buttons are assigned only inside this check, and prepareContent and checkPrerequisites
    // use them without null checks, so both depend on this inflation succeeding first.
    if(inputView != null) {
      cashReportsButton = (Button)inputView.findViewById(R.id.button_cash_reports);
      managementReportsButton = (Button)inputView.findViewById(R.id.button_management_reports);
      documentsJournalButton = (Button)inputView.findViewById(R.id.button_documents_journal);
      logButton = (Button)inputView.findViewById(R.id.button_log);
    }    
  }

  @Override
  protected boolean checkPrerequisites() {
    boolean okToGo;
    boolean hasCashReports = hasAnyPermission(cashReportTypes);
    boolean hasManagementReports = hasAnyPermission(managementReportTypes);
    boolean hasDocumentsJournal = hasPermission(UserRight.DOCUMENTS_JOURNAL);
    boolean hasLog = hasPermission(UserRight.OPERATIONS_JOURNAL);
    
    // The cash entry needs both a matching right and an open session; with the Z-report right but
    // a closed session the button stays disabled, yet hasCashReports still counts toward okToGo.
    cashReportsButton.setEnabled(hasCashReports && engineState.isSessionOpen());
    managementReportsButton.setEnabled(hasManagementReports);
    documentsJournalButton.setEnabled(hasDocumentsJournal);
    logButton.setEnabled(hasLog);  
    
    // True when at least one entry is permitted; for example, a user holding only
    // OPERATIONS_JOURNAL gets just the log button enabled and the screen still opens.
    okToGo = hasCashReports || hasManagementReports || hasDocumentsJournal || hasLog;
    
    return okToGo;
  }
}
