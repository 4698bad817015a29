/*
 * Singleton that converts write-off reason labels to WriteOffReason values and back for nine
 * reasons. fromLabel upper-cases its input and checks it against each upper-cased label in turn.
 * It returns the first match and throws XmlParseException when none matches, so unknown text fails
 * rather than producing null. toLabel maps each reason to the same labels in their written case,
 * so fromLabel(toLabel(r)) returns r for all nine reasons.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.util.Locale;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.egais2.WriteOffDocument.WriteOffReason;

public final class InventoryTypeMapper {
   public static final InventoryTypeMapper INSTANCE;

   private InventoryTypeMapper() {
   }

   // compares the upper-case value with the upper-case label of each reason
   public final WriteOffReason fromLabel(String value) throws XmlParseException {
      // A null value is rejected here, before any upper-casing.
      Intrinsics.checkParameterIsNotNull(value, "value");
      Locale locale = Locale.US;
      Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
      // Locale.US makes the result independent of the device's default locale, so the same input
      // always upper-cases the same way; a label typed in lower case therefore matches too.
      String upperValue = value.toUpperCase(locale);
      Intrinsics.checkExpressionValueIsNotNull(upperValue, "(this as java.lang.String).toUpperCase(locale)");
      locale = Locale.US;
      Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
      // Each label is upper-cased with the same locale as the input, so both sides of the
      // comparison are in one form.
      String label = "Пересортица".toUpperCase(locale);
      Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
      WriteOffReason reason;
      // The nine labels are distinct, so at most one branch can match and the order of the checks
      // does not change the result.
      if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
         reason = WriteOffReason.RESORTING;
      } else {
         locale = Locale.US;
         Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
         label = "Недостача".toUpperCase(locale);
         Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
         if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
            reason = WriteOffReason.SHORTAGE;
         } else {
            locale = Locale.US;
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
            label = "Уценка".toUpperCase(locale);
            Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
            if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
               reason = WriteOffReason.WRITE_DOWN;
            } else {
               locale = Locale.US;
               Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
               label = "Порча".toUpperCase(locale);
               Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
               if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
                  reason = WriteOffReason.DAMAGE;
               } else {
                  locale = Locale.US;
                  Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
                  label = "Потери".toUpperCase(locale);
                  Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
                  if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
                     reason = WriteOffReason.LOSSES;
                  } else {
                     locale = Locale.US;
                     Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
                     label = "Проверки".toUpperCase(locale);
                     Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
                     if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
                        reason = WriteOffReason.TEST;
                     } else {
                        locale = Locale.US;
                        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
                        label = "Арест".toUpperCase(locale);
                        Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
                        if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
                           reason = WriteOffReason.ARREST;
                        } else {
                           locale = Locale.US;
                           Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
                           label = "Иные цели".toUpperCase(locale);
                           Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
                           // Upper-casing keeps the space inside this two-word label, and no
                           // trimming is done, so the input needs the same single space between
                           // the words.
                           if(Intrinsics.areEqual((Object)upperValue, (Object)label)) {
                              reason = WriteOffReason.OTHER;
                           } else {
                              locale = Locale.US;
                              Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
                              label = "Реализация".toUpperCase(locale);
                              Intrinsics.checkExpressionValueIsNotNull(label, "(this as java.lang.String).toUpperCase(locale)");
                              // The last label is tested with a negated check: a mismatch here
                              // means all nine comparisons failed.
                              if(!Intrinsics.areEqual((Object)upperValue, (Object)label)) {
                                 // The parse fails instead of returning a reason, so the caller
                                 // must handle XmlParseException for unexpected text.
                                 throw new XmlParseException();
                              }

                              reason = WriteOffReason.SELLING;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Every path that reaches this line has assigned reason, because the only other exit is the
      // throw above.
      return reason;
   }

   public final String toLabel(WriteOffReason type) {
      // A null type is rejected before the switch is reached.
      Intrinsics.checkParameterIsNotNull(type, "type");
      String label;
      // Each case yields the label as written, without upper-casing, so the output keeps its
      // original letter case.
      switch(type) {
      case RESORTING:
         label = "Пересортица";
         break;
      case SHORTAGE:
         label = "Недостача";
         break;
      case WRITE_DOWN:
         label = "Уценка";
         break;
      case DAMAGE:
         label = "Порча";
         break;
      case LOSSES:
         label = "Потери";
         break;
      case TEST:
         label = "Проверки";
         break;
      case ARREST:
         label = "Арест";
         break;
      case OTHER:
         label = "Иные цели";
         break;
      case SELLING:
         label = "Реализация";
         break;
      default:
         // Reached only for a WriteOffReason constant that has no case above.
         throw new NoWhenBranchMatchedException();
      }

      return label;
   }

   static {
      InventoryTypeMapper mapper = new InventoryTypeMapper();
      INSTANCE = mapper;
   }
}
