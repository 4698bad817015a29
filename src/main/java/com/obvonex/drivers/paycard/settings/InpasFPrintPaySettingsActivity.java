package com.obvonex.drivers.paycard.settings;

/**
 * Settings of the Inpas protocol on the FPrint-Pay pinpad: as for Arcus2 on FPrint-Pay, only the
 * way to reach the processing (ModemMode).
 */
public class InpasFPrintPaySettingsActivity extends Arcus2FPrintPaySettingsActivity {
}
