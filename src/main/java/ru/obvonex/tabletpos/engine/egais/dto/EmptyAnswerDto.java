/*
 * Adds no fields or methods of its own to Document2.
 */
package ru.obvonex.tabletpos.engine.egais.dto;

public final class EmptyAnswerDto extends Document2 { }
