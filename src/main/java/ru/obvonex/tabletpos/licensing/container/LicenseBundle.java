/*
 * Pairs a Decryptor, which turns stored license bytes into plain bytes, with a Parser, which turns
 * plain bytes into a License. Both fields are final, set only by the constructor, and not checked
 * for null.
 */
package ru.obvonex.tabletpos.licensing.container;

import ru.obvonex.tabletpos.licensing.container.decrypt.Decryptor;
import ru.obvonex.tabletpos.licensing.container.parse.Parser;

public class LicenseBundle {

    // Расшифровщик лицензий
    public final Decryptor decryptor;

    // Парсер лицензий
    public final Parser parser;

    public LicenseBundle(Decryptor decryptor, Parser parser) {
        this.decryptor = decryptor;
        this.parser = parser;
    }
}
