/*
 * Request body that links a POS id to cash and bank account ids. The account ids are primitive
 * ints, so they are always written, while a null posId is left out under Gson's default.
 */
package ru.obvonex.tabletpos.engine.integration.request;

import com.google.gson.annotations.SerializedName;

public class PosRegistration {

    @SerializedName("pos_id")
    private String posId;

    @SerializedName("cash_account_id")
    private int cashAccountId;

    @SerializedName("bank_account_id")
    private int bankAccountId;

    public PosRegistration(String posId, int cashAccountId, int bankAccountId) {
        this.posId = posId;
        this.cashAccountId = cashAccountId;
        this.bankAccountId = bankAccountId;
    }
}
