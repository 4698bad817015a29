/*
 * Shared text helpers for fiscal register drivers: getErrorMessage turns an OperationResult into a
 * user-facing message from string resources, and formatLeftRight and padToWidth lay out receipt
 * lines against the width each subclass reports through getLineWidth. Subclasses supply the
 * remaining FprintService operations, including getLineWidth itself.
 */
package ru.obvonex.tabletpos.engine.fiscal;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;

import org.apache.commons.lang3.StringUtils;

public abstract class FprintMessageFormatter implements FprintService {

    @Override
    public String getErrorMessage(OperationResult result, Resources resources) {
        // Result codes without a case, such as PE_RES_OK, leave this null, so callers get null
        // rather than text for them.
        String errorMessage = null;
        switch (result.resultCode) {
            case PE_ERR_DRV_ERROR:
                errorMessage = result.errorDescription;
                break;
            case PE_ERR_ECR_ERROR:
                // Register errors fill the resource template with the numeric code first and the
                // description second.
                errorMessage = String.format(
                        resources.getString(R.string.base_nested_a_fprint_error_with_code),
                        String.valueOf(result.errorCode), result.errorDescription);
                break;
            case PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION:
                errorMessage = result.errorDescription;
                break;
            case PE_ERR_DRV_NOT_INITIALIZED:
                errorMessage = resources.getString(
                        R.string.base_nested_a_fprint_error_driver_not_initialized);
                break;
            case PE_ERR_DATETIME_SYNC_REQUIRED:
                // Picks one of two resource strings according to the isNewOrderTaxes setting.
                errorMessage = AppSettings.getInstance().isNewOrderTaxes() ?
                        resources.getString(R.string.base_nested_a_fprint_error_need_to_sync_time_with_cash_register_close_session) :
                        resources.getString(R.string.base_nested_a_fprint_error_need_to_sync_time_with_cash_register);
                break;
            case PE_ERR_DATETIME_SYNC_NOT_ALLOWED:
                errorMessage = resources.getString(
                        R.string.base_nested_a_fprint_error_time_divergence_is_to_much);
                break;
        }
        return errorMessage;
    }

    @Override
    public String formatLeftRight(String left, String right) {
        String result;
        // When both parts cannot share a line, left stays on its own line and right is
        // right-aligned on the next; neither part is truncated. Example at width 32: "Total" and
        // "100.00" total 11 characters, so left is padded to 26 and the joined line is exactly 32.
        if (left.length() + right.length() > getLineWidth()) {
            result = left + "\n" + StringUtils.leftPad(right, getLineWidth(), " ");
        } else {
            result = StringUtils.rightPad(left, getLineWidth() - right.length(), " ")
                    + right;
        }
        return result;
    }

    @Override
    public String getDriverName() {
        return StringUtils.leftPad("", getLineWidth(), '-');
    }

    @Override
    public String padToWidth(String str) {
        // Trims, cuts to the line width unless that width is 0, then centers by adding spaces on
        // the left and then the right in turn, so an odd remainder puts the extra space on the
        // left: "abc" at width 10 becomes four spaces, abc, three spaces. With width 0 the trimmed
        // text comes back as is.
        String result = str.trim();
        if (result.length() > getLineWidth() && getLineWidth() != 0) {
            result = result.substring(0, getLineWidth());
        }

        while (result.length() < getLineWidth()) {
            result = " " + result;
            if (result.length() < getLineWidth()) {
                result += " ";
            }
        }

        return result;
    }
}
