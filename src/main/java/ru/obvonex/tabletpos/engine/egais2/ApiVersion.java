/*
 * Three version constants, declared V1 to V3, with no attached data.
 */
package ru.obvonex.tabletpos.engine.egais2;

public enum ApiVersion {
    V1,
    V2,
    V3
}
