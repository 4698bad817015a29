/*
 * Single-method contract for turning one string into another string.
 */
package ru.obvonex.tabletpos.engine.exchange.codec;

public interface Converter2 {
  String convert(String in);
}
