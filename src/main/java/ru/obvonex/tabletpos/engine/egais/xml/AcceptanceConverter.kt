/*
 * Maps confirmation labels to ConfirmationResult and back. Parsing ignores case, and null or
 * unknown text falls back to ACCEPTED.
 */
package ru.obvonex.tabletpos.engine.egais.xml

import ru.obvonex.tabletpos.engine.egais2.ConfirmationResult
import java.util.Locale

object AcceptanceConverter {

    private var acceptedLabel = "Accepted"
    private var rejectedLabel = "Rejected"

    /**
     * Both sides are upper-cased with Locale.US, so "accepted" and "ACCEPTED" both match.
     */
    fun parse(string: String?): ConfirmationResult {
        val string = string?.uppercase(Locale.US)
        return when {
            string == acceptedLabel.uppercase(Locale.US) -> ConfirmationResult.ACCEPTED
            string == rejectedLabel.uppercase(Locale.US) -> ConfirmationResult.REJECTED
            else -> ConfirmationResult.ACCEPTED
        }
    }

    /**
     * Returns the label in its stored mixed case, not upper case.
     */
    fun toLabel(type: ConfirmationResult): String {
        return when (type) {
            ConfirmationResult.ACCEPTED -> acceptedLabel
            ConfirmationResult.REJECTED -> rejectedLabel
        }
    }

}
