/*
 * Enumerates license kinds; BASE is the only constant.
 */
package ru.obvonex.tabletpos.licensing.model;

public enum LicenseType {
    BASE
}
