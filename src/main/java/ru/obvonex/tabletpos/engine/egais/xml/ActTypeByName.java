/*
 * Maps upper-cased act-type labels to ChargeOnType values and is filled with three entries when it
 * is constructed. ActTypeMapper owns one instance and upper-cases incoming text the same way
 * before calling get, which makes the lookup ignore case. The overridden Map methods check the
 * runtime type of each key and value. They answer false, null or the given default for anything
 * else and pass the rest to typed helpers. Those helpers call super rather than this, so the final
 * overrides never call back into themselves.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ActDocument.ChargeOnType;

public final class ActTypeByName extends HashMap {
   final ActTypeMapper mapper;

   // keys are the upper-case labels of each charge-on type
   ActTypeByName(ActTypeMapper mapper) {
      this.mapper = mapper;
      // A fixed locale keeps these keys equal to the upper-cased text that fromLabel builds,
      // whatever the device's default locale is.
      Locale locale = Locale.US;
      Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
      String name = "Пересортица".toUpperCase(locale);
      Intrinsics.checkExpressionValueIsNotNull(name, "(this as java.lang.String).toUpperCase(locale)");
      // Only the upper-case form is stored, so get with the label spelled as in ActTypeLabels
      // misses unless the caller upper-cases it first.
      this.put(name, ChargeOnType.RESORTING);
      locale = Locale.US;
      Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
      name = "Излишки".toUpperCase(locale);
      Intrinsics.checkExpressionValueIsNotNull(name, "(this as java.lang.String).toUpperCase(locale)");
      this.put(name, ChargeOnType.OVERAGE);
      locale = Locale.US;
      Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
      name = "Продукция, полученная до 01.01.2016".toUpperCase(locale);
      Intrinsics.checkExpressionValueIsNotNull(name, "(this as java.lang.String).toUpperCase(locale)");
      this.put(name, ChargeOnType.RECEIVED_BEFORE_01_01_2016);
   }

   public Set typeEntries() {
      return (Set)super.entrySet();
   }

   public ChargeOnType typeOrDefault(String name, ChargeOnType type) {
      return (ChargeOnType)super.getOrDefault(name, type);
   }

   public boolean hasName(String name) {
      return super.containsKey(name);
   }

   public boolean hasType(ChargeOnType type) {
      return super.containsValue(type);
   }

   public Set nameSet() {
      return (Set)super.keySet();
   }

   public ChargeOnType typeOf(String name) {
      return (ChargeOnType)super.get(name);
   }

   public boolean removePair(String name, ChargeOnType type) {
      return super.remove(name, type);
   }

   public Collection typeValues() {
      return super.values();
   }

   public ChargeOnType removeName(String name) {
      return (ChargeOnType)super.remove(name);
   }

   @Override
   public final boolean containsKey(Object key) {
      // Any non-String key, null included, answers false without consulting the table.
      return key instanceof String?this.hasName((String)key):false;
   }

   @Override
   public final boolean containsValue(Object value) {
      return value instanceof ChargeOnType?this.hasType((ChargeOnType)value):false;
   }

   public int typeCount() {
      return super.size();
   }

   @Override
   public final Set<Map.Entry<String, ChargeOnType>> entrySet() {
      return this.typeEntries();
   }

   @Override
   public final Object get(Object key) {
      // As with containsKey, a non-String or null key returns null.
      return key instanceof String?this.typeOf((String)key):null;
   }

   @Override
   public final Object getOrDefault(Object key, Object defaultValue) {
      Object result;
      if(key instanceof String) {
         // Precondition: defaultValue must be a ChargeOnType or null; the cast runs before the
         // lookup, so any other type throws ClassCastException even when the key is found.
         result = this.typeOrDefault((String)key, (ChargeOnType)defaultValue);
      } else {
         result = defaultValue;
      }

      return result;
   }

   @Override
   public final Set<String> keySet() {
      return this.nameSet();
   }

   @Override
   public final Object remove(Object key) {
      return key instanceof String?this.removeName((String)key):null;
   }

   @Override
   public final boolean remove(Object key, Object value) {
      // A null key counts as matching, since HashMap allows a null key; only a non-null key of
      // another type stops the removal.
      boolean keyMatches;
      if(key != null) {
         keyMatches = key instanceof String;
      } else {
         keyMatches = true;
      }

      boolean result = false;
      if(keyMatches) {
         boolean valueMatches = true;
         if(value != null) {
            valueMatches = value instanceof ChargeOnType;
         }

         if(valueMatches) {
            // Removes only when name currently maps to exactly this type, and returns true in that
            // case.
            result = this.removePair((String)key, (ChargeOnType)value);
         }
      }

      return result;
   }

   @Override
   public final int size() {
      return this.typeCount();
   }

   @Override
   public final Collection<ChargeOnType> values() {
      return this.typeValues();
   }
}
