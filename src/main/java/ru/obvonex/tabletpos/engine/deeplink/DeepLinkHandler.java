/*
 * Turns an incoming link into a non-interactive sell or payback-by-sum receipt in the session
 * state, and later reports the outcome back over HTTP. isDeepLink checks the scheme.
 * parseActionType maps the host to an OperationType, resets the state and calls
 * fillReceiptPositions, which reads positions, cashless, inputSum and resultTo from the query
 * through the parse helpers. The resultTo address is stored in the state. sendResult later reads
 * it, together with the outcome fields the state holds, to send a JSON report. All methods are
 * static, and the only shared data is the SessionState passed in.
 */
package ru.obvonex.tabletpos.engine.deeplink;

import android.net.Uri;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.engine.ItemLookup;
import ru.obvonex.tabletpos.engine.SessionState;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.model.commodity.SalePosition;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.model2.ReceiptMode;
import ru.evotor.utils.NumberUtils;

public final class DeepLinkHandler {
    // Query parameters read from the link, e.g.:
    // positions[0][commodityCode]=...&
    // positions[0][commodityName]=НАИМЕНОВАНИЕ ТОВАРА&
    // positions[0][quantity]=2&
    // positions[0][price]=12.00&
    // positions[0][priceWithDiscountPosition]=11.00&
    // positions[1][commodityCode]=...&
    // positions[1][commodityName]=НАИМЕНОВАНИЕ ТОВАРА&
    // positions[1][quantity]=2&
    // positions[1][price]=12.00&
    // positions[1][priceWithDiscountPosition]=11.00&
    // cashless=false&
    // inputSum=0&
    // resultTo=https://receipt-receiver.example/receipt

    private final static Pattern positionPattern = Pattern.compile("positions\\[(\\d+)]\\[(\\w+)]");

    /**
     * Returns true only for a non-null link whose scheme equals tabletpos-app; the comparison is
     * case-sensitive.
     */
    public static boolean isDeepLink(String link) {
        if (link == null) {
            return false;
        } else {
            Uri uri = Uri.parse(link);
            return "tabletpos-app".equals(uri.getScheme());
        }
    }

    /**
     * The host is upper-cased with Locale.US, so sell or Sell both map to SELL whatever the device
     * locale. A missing host becomes an empty string, which cannot name an enum constant, so it
     * also ends in InvalidHostException.
     */
    public static OperationType parseActionType(String link, SessionState state) throws InvalidHostException, UnsupportedOperationTypeException {
        Uri uri = Uri.parse(link);

        OperationType actionType;
        try {
            actionType = OperationType.valueOf(StringUtils.defaultString(uri.getHost()).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            throw new InvalidHostException();
        }

        // Only sell and payback-by-sum links get past this check, and any other parsed type is
        // rejected before the state is touched.
        if (actionType != OperationType.SELL && actionType != OperationType.PAYBACK_BY_SUM) {
            throw new UnsupportedOperationTypeException();
        }

        // The state is reset only after validation, so a rejected link leaves the current session
        // as it was; the UI mode is switched only after the positions are filled.
        state.reset();
        fillReceiptPositions(actionType == OperationType.SELL, uri, state);
        state.setUiMode(ReceiptMode.NON_INTERACTIVE_RECEIPT);
        return actionType;
    }

    /**
     * Builds the receipt in place: it clears the target receipt, stores resultTo, adds one
     * SalePosition per parsed row in ascending index order and then records the payment flags.
     * isSell picks the sell or payback side for every state call.
     */
    private static void fillReceiptPositions(boolean isSell, Uri uri, SessionState state) {
        int nextNumber;

        if (isSell) {
            state.clearSellReceipt();
        } else {
            state.clearPayback();
        }

        state.setExternalServiceResultTo(parseResultTo(uri));

        Collection positions = parsePositions(uri);
        boolean cashless = parseCashless(uri);

        BigDecimal inputSum = parseInputSum(uri);
        // The unit is fetched once by a fixed id and shared by every position from the link.
        Unit unit = ItemLookup.findById(11L);


        for (Object o : positions) {
            PositionRow positionRow = (PositionRow) o;

            if (isSell) {
                // The number is read again for each row after the previous add, so each row takes
                // the number the receipt reports at that moment.
                nextNumber = state.getSellReceipt().getNextPosition();
            } else {
                nextNumber = state.getPaybackReceipt().getNextPosition();
            }

            // Fields absent from the link stay null in the row and are passed through as null.
            SalePosition position = new SalePosition(nextNumber,
                    CommodityType.NORMAL,
                    positionRow.commodityCode,
                    positionRow.commodityName,
                    unit,
                    positionRow.price,
                    positionRow.priceWithDiscountPosition,
                    positionRow.quantity,
                    null, null, BigDecimal.ZERO,
                    null, null, null);

            if (isSell) {
                state.addSellItem(position, false);
            } else {
                state.addPaybackItem(position, false);
            }
        }

        if (isSell) {
            state.setSellFiscalReceipt(cashless);
        } else {
            state.setPaybackCashless(cashless);
        }

        // The input sum is stored only for cash payments; with cashless=true&inputSum=50 the
        // parsed 50 is never stored.
        if (!cashless) {
            if (isSell) {
                state.setSellInputSum(inputSum);
            } else {
                state.setPaybackInputSum(inputSum);
            }
        }
    }

    /**
     * Groups query keys of the form positions[N][field] into one row per N and skips keys that do
     * not match the whole pattern. Rows live in a TreeMap keyed by Long, so they come out in
     * numeric order: positions[10] follows positions[2], and indexes 0 and 5 with nothing between
     * just give two rows.
     */
    private static Collection<PositionRow> parsePositions(Uri url) {
        Map rows = new TreeMap();

        for (String key : url.getQueryParameterNames()) {
            Matcher matcher = positionPattern.matcher(key);
            if (!matcher.matches()) {
                continue;
            }

            // The regex admits digits only, but a value beyond the long range makes Long.valueOf
            // throw NumberFormatException, which is not caught here.
            Long positionIndex = Long.valueOf(matcher.group(1));
            if (positionIndex == null) {
                continue;
            }

            PositionRow row;
            if (rows.containsKey(positionIndex)) {
                row = (PositionRow) rows.get(positionIndex);
            } else {
                row = new PositionRow();
                rows.put(positionIndex, row);
            }

            String fieldName = matcher.group(2);
            // When a key repeats, getQueryParameter returns the decoded value of its first
            // occurrence.
            String fieldValue = url.getQueryParameter(key);

            // Field names match case-insensitively, so positions[0][PRICE] fills price. An unknown
            // field name still creates the row but sets nothing in it.
            if ("commodityCode".equalsIgnoreCase(fieldName)) {
                // the passed code is not used; every position gets the fixed code "4"
                String code = "4";
                row.commodityCode = code;
            } else if ("commodityName".equalsIgnoreCase(fieldName)) {
                row.commodityName = fieldValue;
            } else if ("price".equalsIgnoreCase(fieldName)) {
                row.price = NumberUtils.parseDecimal(fieldValue);
            } else if ("priceWithDiscountPosition".equalsIgnoreCase(fieldName)) {
                row.priceWithDiscountPosition = NumberUtils.parseDecimal(fieldValue);
            } else if ("quantity".equalsIgnoreCase(fieldName)) {
                row.quantity = NumberUtils.parseDecimal(fieldValue);
            }
        }

        return rows.values();
    }

    /**
     * BooleanUtils.toBoolean accepts true, yes, on, y or t in any case and gives false for
     * anything else, including a missing parameter. The catch covers Uri's
     * UnsupportedOperationException for non-hierarchical links.
     */
    private static boolean parseCashless(Uri url) {
        boolean cashless = false;

        try {
            cashless = BooleanUtils.toBoolean(url.getQueryParameter("cashless"));
        } catch (UnsupportedOperationException ignore) {
        }

        return cashless;
    }

    /**
     * A missing inputSum becomes an empty string before parsing. Only Uri's
     * UnsupportedOperationException falls back to zero, so the result for a malformed number
     * depends on NumberUtils.parseDecimal.
     */
    private static BigDecimal parseInputSum(Uri url) {
        BigDecimal inputSum;

        try {
            inputSum = NumberUtils.parseDecimal(StringUtils.defaultString(url.getQueryParameter("inputSum")));
        } catch (UnsupportedOperationException e) {
            inputSum = BigDecimal.ZERO;
        }

        return inputSum;
    }

    /**
     * Returns resultTo as given, or an empty string when it is absent or the link is not
     * hierarchical; it is first checked as a URL only when sendResult builds the request.
     */
    private static String parseResultTo(Uri uri) {
        String serviceUrl;

        try {
            serviceUrl = StringUtils.defaultString(uri.getQueryParameter("resultTo"));
        } catch (UnsupportedOperationException e) {
            serviceUrl = "";
        }

        return serviceUrl;
    }

    /**
     * Sends the outcome held in the state as a JSON body by HTTP PUT to the stored resultTo
     * address and blocks the calling thread until the server answers. Both branches include
     * receiptResult and cashierId. A successful receipt adds receiptId, shiftId and
     * bankTransactionId, and any other result adds receiptComment instead.
     */
    public static void sendResult(SessionState state) throws IOException, EmptyResponseException, HttpErrorException {
        JSONObject result = new JSONObject();

        try {
            result.put("receiptResult", state.isExternalServiceReceiptResult());
            result.put("cashierId", state.getExternalServiceCashierId());

            if (state.isExternalServiceReceiptResult()) {
                result.put("receiptId", state.getExternalServiceReceiptId());
                result.put("shiftId", state.getExternalServiceShiftId());
                result.put("bankTransactionId", state.getExternalServiceBankTransactionId());
            } else {
                result.put("receiptComment", state.getExternalServiceReceiptComment());
            }
        } catch (JSONException e) {
            // Wrapping the error means JSON failures reach callers as IOException.
            throw new IOException(e);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), result.toString());

        Request request;
        try {
            // OkHttp rejects an empty or malformed URL with IllegalArgumentException, for example
            // when the link had no resultTo, and it is rethrown as IOException.
            request = new Request.Builder()
                    .url(state.getExternalServiceResultTo())
                    .put(body)
                    .build();
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }

        Response response = Application.httpClient.newCall(request).execute();
        if (response == null) {
            throw new EmptyResponseException();
        }

        // isSuccessful means a 2xx status. The finally closes the response even when
        // HttpErrorException is thrown with the response's text form as its message.
        try {
            if (!response.isSuccessful()) {
                throw new HttpErrorException(response.toString());
            }
        } finally {
            response.close();
        }
    }

    /**
     * Mutable holder for one positions[N] group; each field stays null until a matching parameter
     * is read.
     */
    private static class PositionRow {

        String commodityCode;
        String commodityName;
        BigDecimal price;
        BigDecimal priceWithDiscountPosition;
        BigDecimal quantity;

        PositionRow() {
            super();
        }

    }

}
