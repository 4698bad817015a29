/*
 * Lists the reasons a license can be rejected. Each constant carries a Russian message, and
 * toString returns that message instead of the constant name, so INCORRECT_CRC and
 * INCORRECT_LICENSE_CRC print the same text.
 */
package ru.obvonex.tabletpos.licensing;

public enum LicenseError {
    INCORRECT_DATA("Некорректное содержимое лицензии"),
    INCORRECT_CRC("Неверная контрольная сумма"),
    INCORRECT_LICENSE_FORMAT("Неверный формат лицензии"),
    INCORRECT_LICENSE_VERSION("Неизвестная версия лицензии"),
    INCORRECT_LICENSE_CRC("Неверная контрольная сумма"),
    CANT_DECODE_LICENSE("Ошибка расшифровки лицензии"),
    LICENSE_NOT_FOR_TABLET_POS("Лицензия для другого продукта");

    private String m_message;

    LicenseError(String message) {
        m_message = message;
    }

    @Override
    public String toString() {
        return m_message;
    }
}
