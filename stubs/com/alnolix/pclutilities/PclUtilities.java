package com.alnolix.pclutilities;

import android.content.Context;

/**
 * Stand-in for the PCL utilities of the card terminal SDK (no registry serves it). ActivateCompanion
 * selects the paired terminal by its Bluetooth address; with no terminal to pair, any non-empty
 * address is taken (0), an empty one refused (-1).
 */
public class PclUtilities {
    private String companion;

    public PclUtilities(Context context, String packageName, String fileName) {
    }

    public int ActivateCompanion(String address) {
        if (address == null || address.isEmpty()) {
            return -1;
        }
        companion = address;
        return 0;
    }

    public String getActivatedCompanion() {
        return companion;
    }
}
