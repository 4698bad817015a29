/*
 * An extendable OwnedDocument with only an id and an owner, and no null check.
 */
package ru.obvonex.tabletpos.engine.egais2;

public class SimpleDocument extends OwnedDocument {

    public SimpleDocument(Long id, String owner) {
        super(id, owner);
    }
}
