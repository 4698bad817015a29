/*
 * Keeps one shared PclUtilities, created by the first init() call, and activates a companion by
 * code, with a zero return meaning success. init() must run before activateCompanion().
 */
package ru.obvonex.tabletpos.engine.icmp.transport;

import android.content.Context;

import com.alnolix.pclutilities.PclUtilities;

/**
 * Помощник-обертка для работы с PclUtils.
 */
public class PclHelper {

    private static PclUtilities utilities = null;

    public static void init(Context context) {
        if (utilities != null) return;
        utilities = new PclUtilities(context, "ru.obvonex.tabletpos", "pairing_addr.txt");
    }

    public static boolean activateCompanion(String code) {
        return utilities.ActivateCompanion(code) == 0;
    }

}
