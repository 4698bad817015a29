/*
 * Lists the supported fiscal register models and attaches a localized display name and protocol
 * description to each constant. initModels must run with app resources before toString or
 * getProtocolTexts are used; until then both yield null values. The labels are stored in fields of
 * the enum constants, which the whole process shares, so one call serves every caller and a later
 * call overwrites the earlier labels.
 */
package ru.obvonex.tabletpos.engine.fiscal;

import android.content.res.Resources;

import ru.obvonex.tabletpos.R;

/**
 * Модели фискальников, поддерживаемых в приложении
 */
public enum FprintModel {
    FPRINT_11,
    FPRINT_11_30,
    ATOL_11F,
    ATOL_11F_30,
    FPRINT_PAY_01,
    FPRINT_PAY_01_30,
    ATOL_60F,
    ATOL_60F_30,
    ;

    /**
     * Returned by toString, so anything that renders a model as text shows this label; null until
     * initModels runs.
     */
    private String displayName;
    /**
     * Read only by getProtocolTexts; null until initModels runs.
     */
    private String protocolText;

    /**
     * Инициализация списка с названиями и описаниями моделей фискальников
     */
    public static void initModels(Resources resources) {
        // Every model without the _30 suffix gets the protocol-24 description and every _30
        // variant the protocol-30 one, so the two variants of a model differ only in this text and
        // their name.
        FPRINT_11.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_fprint_11),
                resources.getString(R.string.fprint_model_additional_protocol_24));
        FPRINT_11_30.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_fprint_11_30),
                resources.getString(R.string.fprint_model_additional_protocol_30));
        ATOL_11F.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_atol_11F),
                resources.getString(R.string.fprint_model_additional_protocol_24));
        ATOL_11F_30.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_atol_11F_30),
                resources.getString(R.string.fprint_model_additional_protocol_30));
        FPRINT_PAY_01.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_fprint_pay_01),
                resources.getString(R.string.fprint_model_additional_protocol_24));
        FPRINT_PAY_01_30.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_fprint_pay_01_30),
                resources.getString(R.string.fprint_model_additional_protocol_30));
        ATOL_60F.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_atol_60F),
                resources.getString(R.string.fprint_model_additional_protocol_24));
        ATOL_60F_30.setDisplayInfo(
                resources.getString(R.string.fprint_model_e_atol_60F_30),
                resources.getString(R.string.fprint_model_additional_protocol_30));
    }

    /**
     * Builds one entry per constant in declaration order, so index i lines up with
     * FprintModel.values()[i] and a selected position maps straight back to a model.
     */
    public static String[] getProtocolTexts() {
        FprintModel[] values = FprintModel.values();
        String[] res = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = values[i].protocolText;
        }
        return res;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Функция назначения дополнительной информации моделям фискальников
     */
    private void setDisplayInfo(String displayName, String protocolText) {
        this.displayName = displayName;
        this.protocolText = protocolText;
    }

}
