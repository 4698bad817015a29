/*
 * Unchecked exception that ForbiddenUpgradeHandler throws to refuse a schema change.
 */
package ru.obvonex.tabletpos.engine.db.upgrade;

public class UpgradeForbiddenException extends RuntimeException {
}
