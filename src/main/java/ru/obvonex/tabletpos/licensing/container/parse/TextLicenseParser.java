/*
 * Reads a semicolon-separated license. Field 0 must be version 4, field 4 becomes the license key,
 * and field 5 gives how many product ids follow from field 6 onward. Fields 1 to 3 are not read.
 * Values are written into a private BaseLicense subclass, and its validate method runs before that
 * object is returned.
 */
package ru.obvonex.tabletpos.licensing.container.parse;

import java.io.UnsupportedEncodingException;

import ru.obvonex.tabletpos.licensing.LicenseError;
import ru.obvonex.tabletpos.licensing.LicenseException;
import ru.obvonex.tabletpos.licensing.model.BaseLicense;
import ru.obvonex.tabletpos.licensing.model.License;

/**
 * Разбирает текстовый формат лицензии
 */
public class TextLicenseParser implements Parser {

    @Override
    public License parse(byte[] data) throws LicenseException {
        String decrypted;

        try {
            decrypted = new String(data, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            // недоступно, UTF-8 всегда поддерживается
            throw new LicenseException(LicenseError.INCORRECT_DATA);
        }

        String[] extracted = decrypted.split(";");

        LicenseDraft licenseDraft = new LicenseDraft();

        try {
            // A missing field 0 throws through getToken. A non-numeric field 0 becomes 0 and then
            // fails the version check, so both cases end as INCORRECT_DATA.
            licenseDraft.version = Integer.parseInt(getToken(extracted, 0));
        } catch (NumberFormatException ignored) {
            licenseDraft.version = 0;
        }

        if (licenseDraft.version != 4) {
            throw new LicenseException(LicenseError.INCORRECT_DATA);
        }

        // getToken needs at least five fields here even though fields 1 to 3 go unchecked.
        // Example: "4;a;b;c;KEY;2;10;20" yields key "KEY" and ids 10 and 20.
        licenseDraft.setPayload(getToken(extracted, 4));

        int count = 0;

        try {
            // A missing field 5 throws, but a non-numeric count stays 0 and the license gets no
            // ids.
            count = Integer.parseInt(getToken(extracted, 5));
        } catch (NumberFormatException ignored) {
            // если не число - останется 0
        }

        // Each of the count ids must exist as a field, or getToken throws. A non-numeric id is
        // skipped without shifting later indices, so "4;a;b;c;K;3;1;x;3" gives ids 1 and 3.
        for (int i = 0, index = 6; i < count; ++i, ++index) {
            try {
                licenseDraft.addValue(Integer.parseInt(getToken(extracted, index)));
            } catch (NumberFormatException ignored) {
                // нехороший элемент, пропускаем
            }
        }

        licenseDraft.validate();

        return licenseDraft;
    }

    private String getToken(String[] pieces, int index) throws LicenseException {
        if (pieces.length <= index)
            throw new LicenseException(LicenseError.INCORRECT_DATA);

        return pieces[index];
    }

    /**
     * Opens BaseLicense's licenseKey and productIds for writing during parsing. The version field
     * exists only here and is used only for the check.
     */
    private static class LicenseDraft extends BaseLicense {

        public int version;

        private LicenseDraft() {}

        private void setPayload(String payload) {
            licenseKey = payload;
        }

        private void addValue(Integer value) {
            productIds.add(value);
        }
    }
}
