package ru.obvonex.tabletpos.engine.barcode;

public class BarcodeValidator {

    /**
     * Определяет тип переданного ШК; если возвращается UNKNOWN — значит, ШК не распознан
     */
    public static BarcodeType detectType(String bcode) {
        // The numeric types differ in length, so at most one can match. A digit string with a
        // wrong check digit still passes as CODE39.
        if (isValid(bcode, BarcodeType.EAN8, true)) {
            return BarcodeType.EAN8;
        } else if (isValid(bcode, BarcodeType.UPCA, true)) {
            return BarcodeType.UPCA;
        } else if (isValid(bcode, BarcodeType.EAN13, true)) {
            return BarcodeType.EAN13;
        } else if (isValid(bcode, BarcodeType.CODE39, true)) {
            return BarcodeType.CODE39;
        }
        return BarcodeType.UNKNOWN;
    }

    /**
     * Дополняет переданный ШК контрольной цифрой (CODE39 возвращается без изменений) — в случае,
     * если ШК существует и является корректным в структурном плане. В противном случае возвращает null.
     */
    public static String withCheckDigit(String bcode, BarcodeType btype) {
        // Here bcode must lack the check digit, so it is one shorter than the full length.
        if (!isValid(bcode, btype, false)) {
            return null;
        } else {
            switch (btype) {
                case EAN8:
                case UPCA:
                case EAN13:
                    return bcode + computeCheckDigit(bcode);
                case CODE39:
                    return bcode;
                default:
                    return null;
            }
        }
    }

    /**
     * Проверяет, что переданный ШК структурно является ШК указанного типа
     * Для null и для типа UNKNOWN возвращает false
     */
    private static boolean isValid(String bcode, BarcodeType btype, boolean includeCheckDigit) {
        if (bcode == null) {
            return false;
        }
        switch (btype) {
            case EAN8: {
                return bcode.matches("^[0-9]+$") && isValidLength(bcode, includeCheckDigit, 8);
            }
            case UPCA: {
                return bcode.matches("^[0-9]+$") && isValidLength(bcode, includeCheckDigit, 12);
            }
            case EAN13: {
                return bcode.matches("^[0-9]+$") && isValidLength(bcode, includeCheckDigit, 13);
            }
            case CODE39: {
                return bcode.matches("^[a-zA-Z0-9]+$");
            }
            default:
                return false;
        }
    }

    /**
     * Определяет корректность длины ШК; если контрольное число включено в ШК, проверяет и его
     */
    private static boolean isValidLength(String bcode, boolean includeCheckDigit, int length) {
        if (includeCheckDigit) {
            // The full length is required, and the last digit must equal the digit computed from
            // the rest. The regex in isValid rules out an empty string, so substring never gets
            // -1.
            if ((bcode.length() != length) || !bcode.endsWith(computeCheckDigit(bcode.substring(0, bcode.length() - 1)))) {
                return false;
            }
        } else if (bcode.length() + 1 != length) {
            return false;
        }
        return true;
    }

    /**
     * Вычисляет контрольное число для того ШК, в который оно еще не включено (!),
     * отбрасывание имеющейся в ШК контрольной цифры через substring — задача вызывающих функций
     */
    private static String computeCheckDigit(String bcode) {
        // Weights 3 and 1 alternate, starting from the rightmost digit. Example: 400638133393 sums
        // to 89; 89 % 10 = 9 and 10 - 9 = 1, so the code becomes 4006381333931.
        final int[] digits = new int[]{3, 1};
        int check = 0;
        for (int digits_idx = 0; digits_idx < bcode.length(); digits_idx++) {
            check += digitValue(bcode.charAt(bcode.length() - digits_idx - 1)) * digits[digits_idx % 2];
        }
        check = check % 10;
        // A sum divisible by 10 gives check digit 0, not 10.
        if (check > 0) {
            check = 10 - check;
        }
        return Integer.toString(check);
    }

    private static int digitValue(char c) {
        // A non-digit yields -1. Callers reach here only with digits already matched.
        int v = -1;
        try {
            v = Integer.parseInt(String.valueOf(c));
        } catch (NumberFormatException ignore) {
        }
        return v;
    }
}
