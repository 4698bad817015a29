/*
 * Maps each FprintModel to the numeric codes the driver takes for its Model and Protocol settings.
 * In each method a model starts from -1, and only listed constants overwrite that value. The _30
 * variants share a model code with their base model but use a different protocol code.
 */
package ru.obvonex.tabletpos.engine.fiscal.connection;

import ru.obvonex.tabletpos.engine.fiscal.FprintModel;

public class DeviceCodes {

    // Model code expected by the driver's "Model" setting, -1 if unknown
    public static int getModelCode(FprintModel model) {
        int result = -1;
        // The guard is needed because a switch on a null enum throws NullPointerException; null
        // yields -1 instead.
        if (model != null) {
            switch (model) {
                case FPRINT_11:
                case FPRINT_11_30:
                    result = 51;
                    break;
                case ATOL_11F:
                case ATOL_11F_30:
                    // ATOL_11F and ATOL_60F (including their _30 forms) map to the same model
                    // code, 67.
                    result = 67;
                    break;
                case FPRINT_PAY_01:
                case FPRINT_PAY_01_30:
                    result = 54;
                    break;
                case ATOL_60F:
                case ATOL_60F_30:
                    result = 67;
                    break;
            }
        }
        return result;
    }

    // Protocol code expected by the driver's "Protocol" setting, -1 if unknown
    public static int getProtocolCode(FprintModel model) {
        int result = -1;
        if (model != null) {
            switch (model) {
                case FPRINT_11:
                case ATOL_11F:
                case FPRINT_PAY_01:
                case ATOL_60F:
                    // Plain models get protocol 1; for example, FPRINT_11 gives model 51 and
                    // protocol 1.
                    result = 1;
                    break;
                case FPRINT_11_30:
                case ATOL_11F_30:
                case FPRINT_PAY_01_30:
                case ATOL_60F_30:
                    // Each _30 variant gets protocol 2; for example, FPRINT_11_30 gives model 51
                    // and protocol 2.
                    result = 2;
                    break;
            }
        }
        return result;
    }


}
