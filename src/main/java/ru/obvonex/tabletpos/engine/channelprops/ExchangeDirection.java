/*
 * Marks whether a task-to-channel link is used for export or for import.
 */
package ru.obvonex.tabletpos.engine.channelprops;

public enum ExchangeDirection {
    EXPORT,
    IMPORT
}
