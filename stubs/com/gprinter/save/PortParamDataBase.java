package com.gprinter.save;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.gprinter.io.PortParameters;

/**
 * Stand-in for the saved port settings of the Gprinter label printer SDK (no registry serves it):
 * kept in memory for the process, by printer id.
 */
public class PortParamDataBase {
    private static final Map<String, PortParameters> saved = new HashMap<String, PortParameters>();

    public PortParamDataBase(Context context) {
    }

    public PortParameters queryPortParamDataBase(String printerId) {
        PortParameters parameters = saved.get(printerId);
        return parameters != null ? parameters : new PortParameters();
    }

    public void deleteDataBase(String printerId) {
        saved.remove(printerId);
    }

    public void insertPortParam(int printerId, PortParameters parameters) {
        saved.put(String.valueOf(printerId), parameters);
    }
}
