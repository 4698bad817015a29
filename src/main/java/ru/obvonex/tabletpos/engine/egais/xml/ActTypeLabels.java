/*
 * Reverse table of ActTypeByName: maps each of the three ChargeOnType values to its label in the
 * original case, which is what ActTypeMapper.toLabel returns. It uses the same pattern of
 * type-checking Map overrides that fall back to false, null or the default for mistyped arguments.
 * Its typed helpers reach HashMap through super, so the overrides do not recurse.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import ru.obvonex.tabletpos.engine.egais2.ActDocument.ChargeOnType;

public final class ActTypeLabels extends HashMap {
   final ActTypeMapper mapper;

   ActTypeLabels(ActTypeMapper mapper) {
      this.mapper = mapper;
      // These labels match the ones ActTypeByName upper-cases, so fromLabel(toLabel(t)) gives back
      // t for each of these three types.
      this.put(ChargeOnType.RESORTING, "Пересортица");
      this.put(ChargeOnType.OVERAGE, "Излишки");
      this.put(ChargeOnType.RECEIVED_BEFORE_01_01_2016, "Продукция, полученная до 01.01.2016");
   }

   public String labelOrDefault(ChargeOnType type, String label) {
      return (String)super.getOrDefault(type, label);
   }

   public Set labelEntries() {
      return super.entrySet();
   }

   public boolean hasLabel(String label) {
      return super.containsValue(label);
   }

   public boolean hasType(ChargeOnType type) {
      return super.containsKey(type);
   }

   public String labelOf(ChargeOnType type) {
      return (String)super.get(type);
   }

   public Set labelKeys() {
      return super.keySet();
   }

   public boolean removeLabel(ChargeOnType type, String label) {
      return super.remove(type, label);
   }

   public String removeEntry(ChargeOnType type) {
      return (String)super.remove(type);
   }

   public Collection labelValues() {
      return super.values();
   }

   @Override
   public final boolean containsKey(Object key) {
      // An enum key that was never put, or any key of another type, gives false.
      return key instanceof ChargeOnType?this.hasType((ChargeOnType)key):false;
   }

   @Override
   public final boolean containsValue(Object value) {
      return value instanceof String?this.hasLabel((String)value):false;
   }

   public int labelCount() {
      return super.size();
   }

   @Override
   public final Set<Map.Entry<ChargeOnType, String>> entrySet() {
      return this.labelEntries();
   }

   @Override
   public final Object get(Object key) {
      // Returns null for a type with no label, and that null reaches callers of toLabel unchanged.
      return key instanceof ChargeOnType?this.labelOf((ChargeOnType)key):null;
   }

   @Override
   public final Object getOrDefault(Object key, Object defaultValue) {
      Object result;
      if(key instanceof ChargeOnType) {
         // The default must be a String or null, since it is cast before the lookup runs.
         result = this.labelOrDefault((ChargeOnType)key, (String)defaultValue);
      } else {
         result = defaultValue;
      }

      return result;
   }

   @Override
   public final Set<ChargeOnType> keySet() {
      return this.labelKeys();
   }

   @Override
   public final Object remove(Object key) {
      return key instanceof ChargeOnType?this.removeEntry((ChargeOnType)key):null;
   }

   @Override
   public final boolean remove(Object key, Object value) {
      boolean keyMatches;
      // As in ActTypeByName, a null key or value passes the type checks and goes on to HashMap.
      if(key != null) {
         keyMatches = key instanceof ChargeOnType;
      } else {
         keyMatches = true;
      }

      boolean result = false;
      if(keyMatches) {
         boolean valueMatches = true;
         if(value != null) {
            valueMatches = value instanceof String;
         }

         if(valueMatches) {
            // True only when type currently maps to exactly this label.
            result = this.removeLabel((ChargeOnType)key, (String)value);
         }
      }

      return result;
   }

   @Override
   public final int size() {
      return this.labelCount();
   }

   @Override
   public final Collection<String> values() {
      return this.labelValues();
   }
}
