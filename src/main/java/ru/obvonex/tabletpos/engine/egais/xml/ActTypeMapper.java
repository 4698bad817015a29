/*
 * Singleton that converts act-type labels to ChargeOnType and back through two lookup tables built
 * once in the static initializer.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.ActDocument.ChargeOnType;

public final class ActTypeMapper {
   public static final ActTypeMapper INSTANCE;
   private static final ActTypeByName typeByName;
   private static final ActTypeLabels labelByType;

   private ActTypeMapper() {
   }

   public final ChargeOnType fromLabel(String value) {
      Intrinsics.checkParameterIsNotNull(value, "value");
      Map names = (Map)typeByName;
      Locale locale = Locale.US;
      Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
      // labels are looked up case-insensitively through their upper-case form
      String upperValue = value.toUpperCase(locale);
      Intrinsics.checkExpressionValueIsNotNull(upperValue, "(this as java.lang.String).toUpperCase(locale)");
      // An unknown label yields null rather than an exception.
      return (ChargeOnType)names.get(upperValue);
   }

   public final String toLabel(ChargeOnType type) {
      Intrinsics.checkParameterIsNotNull(type, "type");
      // Also null for a type with no entry in the table.
      return (String)labelByType.get(type);
   }

   static {
      // The instance is created first so both tables can be given it as their owner.
      ActTypeMapper mapper = new ActTypeMapper();
      INSTANCE = mapper;
      typeByName = new ActTypeByName(mapper);
      labelByType = new ActTypeLabels(mapper);
   }
}
