/*
 * An empty base class that QueryArgs extends. It declares no members.
 */
package ru.obvonex.tabletpos.engine.data;

public class QueryBase {
}
