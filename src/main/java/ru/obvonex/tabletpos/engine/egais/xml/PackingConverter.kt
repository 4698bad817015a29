/*
 * Maps packing labels to PackingType and back. Parsing ignores case and falls back to PACKED for
 * any unknown text.
 */
package ru.obvonex.tabletpos.engine.egais.xml

import ru.obvonex.tabletpos.engine.egais2.PackingType
import java.util.Locale

object PackingConverter {

    private var packedLabel = "Packed"
    private var unpackedLabel = "Unpacked"

    /**
     * Both sides are upper-cased with Locale.US before comparing, so "unpacked" yields UNPACKED.
     */
    fun parse(value: String): PackingType {
        val string = value.uppercase(Locale.US)
        return when {
            string == packedLabel.uppercase(Locale.US) -> PackingType.PACKED
            string == unpackedLabel.uppercase(Locale.US) -> PackingType.UNPACKED
            else -> PackingType.PACKED
        }
    }

    fun toLabel(type: PackingType): String {
        return when (type) {
            PackingType.PACKED -> packedLabel
            PackingType.UNPACKED -> unpackedLabel
        }
    }

}
