/*
 * Shows a status summary: fiscal device connection, licence state, current session name and, when
 * enabled, an OFD document counter with the device time. All values are read once at show time
 * from EngineFacade, AppSettings, LicenseManager and SessionManager, and the dialog does not
 * refresh afterwards. When the engine has no device, the connection state, counter and time stay
 * at their defaults. In that case the status text keeps whatever the layout sets.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

import ru.obvonex.common.Limits;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.LicenseManager;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.fiscal.FprintService;
import ru.obvonex.tabletpos.engine.session.SessionManager;
import ru.obvonex.tabletpos.licensing.model.LicenseType;

public class StateDialog {

    private final Context context;
    private Dialog dialog;

    private final EngineFacade engine;
    private final LicenseManager licenseChecker;

    public StateDialog(Context context, EngineFacade engine, LicenseManager licenseChecker) {
        this.context = context;
        this.engine = engine;
        this.licenseChecker = licenseChecker;
    }

    public void show() {
        this.dialog = new Dialog(context);
        final View dialogView = dialog.getWindow().getLayoutInflater().inflate(R.layout.dlg_state, null);

        // These are the defaults when engine.getKkm() returns null: zero count, no state and no
        // time. The missing time later sends the OFD section to the no-information text.
        int counter=0;
        FprintService.ConnectionState connectionState = null;
        Date deviceTime = null;
        FprintService kkm = engine.getKkm();
        if (kkm != null){
            connectionState = kkm.getConnectionState();
            counter = kkm.getCounter();
            deviceTime = kkm.getDeviceTime();
        }

        TextView connectionWithDeviceText = (TextView) dialogView.findViewById(R.id.text_connection_with_device);
        String sn = AppSettings.getInstance().getFprintSN();
        String text = context.getResources().getString(R.string.dlg_state_connection_to_fprint);
        // The serial number is appended when one is configured, unless the device reports
        // EMULATION. With no device the state is null, so the number is still shown. For example,
        // a configured serial with a CONNECTED device gives the label text, a space, the serial,
        // then a colon.
        if (sn != null && !sn.isEmpty()) {
            if (connectionState == null || !connectionState.equals(FprintService.ConnectionState.EMULATION))
                text = text + " " + sn;
        }
        connectionWithDeviceText.setText(text+":");

        TextView textConnectionStatus = (TextView) dialogView.findViewById(R.id.text_connection_status);
        // Set only when a device exists. Any state other than CONNECTED or EMULATION is shown as
        // disconnected.
        if(kkm != null) {
            switch (connectionState) {
                case CONNECTED:
                    textConnectionStatus.setText(R.string.dlg_state_connected);
                    break;
                case EMULATION:
                    textConnectionStatus.setText(R.string.dlg_state_emulation);
                    break;
                default:
                    textConnectionStatus.setText(R.string.dlg_state_disconnected);
                    break;
            }
        }

        final TextView licenseInfo = (TextView) dialogView.findViewById(R.id.text_license_info);
        final TextView license = (TextView) dialogView.findViewById(R.id.text_license);
        // Only the BASE licence type decides between the demo wording and the full wording.
        if (!licenseChecker.checkLicense(LicenseType.BASE)) {
            license.setText(R.string.dlg_state_license_not_found);
            licenseInfo.setText(R.string.dlg_state_license_demo);
        }
        else {
            license.setText(R.string.dlg_state_license_active);
            licenseInfo.setText(R.string.dlg_state_license_full);
        }

        final TextView session = (TextView) dialogView.findViewById(R.id.text_session);
        Item currentSession = SessionManager.getInstance().getCurrent();
        // With no current session, the text view keeps the layout's default text.
        if (currentSession!=null) {
            session.setText(currentSession.getName());
        }

        final TextView sendDocsToOfdText = (TextView) dialogView.findViewById(R.id.text_send_docs_to_ofd);
        final TextView sendDocsToOfdInfo = (TextView) dialogView.findViewById(R.id.text_send_docs_to_ofd_info);
        final TextView ofdLastSendingDate = (TextView) dialogView.findViewById(R.id.text_ofd_last_sending_date);

        // The OFD rows are shown only when isNewOrderTaxes is on; otherwise all three are hidden.
        if  (AppSettings.getInstance().isNewOrderTaxes()) {
            sendDocsToOfdText.setVisibility(View.VISIBLE);
            sendDocsToOfdInfo.setVisibility(View.VISIBLE);
            // Figures are shown only when the device is not reported DISCONNECTED and it returned
            // a time. Otherwise a single no-information line replaces them.
            if (connectionState != FprintService.ConnectionState.DISCONNECTED && deviceTime != null) {
                sendDocsToOfdInfo.setText(context.getResources().getString(R.string.dlg_state_ofd_documents_in_a_row, Integer.toString(counter)));
                // The date uses Russian month names in the pattern day, full month, then 24-hour
                // hours and minutes.
                ofdLastSendingDate.setText(context.getResources().getString(R.string.dlg_state_ofd_documents_date, DateFormatUtils.format(deviceTime, "dd MMMM, HH:mm", new Locale("ru"))));
                boolean needHighlight = false;
                // Highlighting needs both a non-zero counter and a device time older than
                // Limits.TIMEOUT_MILLIS. For example, with a counter of 3 and a time further back
                // than that limit, the date row appears and the count turns red. A counter of 0
                // never highlights, however old the time is.
                if (counter > 0) {
                    long diffTimeMillis = new Date().getTime() - deviceTime.getTime();
                    if (Limits.TIMEOUT_MILLIS < diffTimeMillis) {
                        needHighlight = true;
                    }
                }
                if (needHighlight) {
                    ofdLastSendingDate.setVisibility(View.VISIBLE);
                    sendDocsToOfdInfo.setTextColor(Color.RED);
                } else {
                    ofdLastSendingDate.setVisibility(View.GONE);
                    sendDocsToOfdInfo.setTextColor(context.getResources().getColor(R.color.text_black));
                }
            } else {
                sendDocsToOfdInfo.setText(R.string.dlg_state_no_information);
                ofdLastSendingDate.setVisibility(View.GONE);
            }
        } else {
            sendDocsToOfdText.setVisibility(View.GONE);
            sendDocsToOfdInfo.setVisibility(View.GONE);
            ofdLastSendingDate.setVisibility(View.GONE);
        }
        
        final Button buttonClose = (Button) dialogView.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling only dismisses; nothing is reported to the caller.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
