/*
 * Screen contract for the waybill editor: dialogs, caption, shipper, status, notice, totals and
 * the row list, plus redraw and an empty state. It also supplies the waybill id that BaseTtnEditor
 * loads, the fragment manager used for the info dialog, and activity starts.
 */
package ru.obvonex.tabletpos.ui.activities.fragments.egais.editttn;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import java.math.BigDecimal;
import java.util.List;

import ru.obvonex.tabletpos.ui.dialog.CommentDialog;
import ru.obvonex.tabletpos.ui.dialog.ConfirmDialog;

public interface TtnEditView {
    void showPickerDialog(int title, int message, int dialogId);
    void showConfirmDialog(int dialogId, ConfirmDialog.ConfirmCallback callback);
    void showInputDialog(int dialogId, CommentDialog.CommentCallback callback);
    void showCaption(String text);
    void showTotal(BigDecimal quantity);
    void showPositions(List<EditTtnItem> positions);
    void showPosition(EditTtnItem position);
    Long getTtnId();
    void startActivity2(Class<? extends Activity> clazz);
    FragmentManager getFragmentManager2();
    void showAcceptedTotal(BigDecimal totalPrice);
    void showShipper(String senderName);
    void showStatus(String status);
    /**
     * BaseTtnEditor passes the acceptance act's note here.
     */
    void showNotice(String receiverName);
    void redraw();
    void showEmpty();
}
