/*
 * Empty abstract base that lets OwnedDocument hold any of these document types.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public abstract class Document2 {
    public Document2() {
    }
}
