/*
 * Empty package-private final class with no members and no behaviour.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

final class ActVersionSwitchMap2 {

}
