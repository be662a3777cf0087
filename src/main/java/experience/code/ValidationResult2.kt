/*
 * Valid and Expired carry the normalized code, the calendar expiry date and the expiry in epoch
 * milliseconds; Expired also records when it was checked.
 */
package experience.code

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

sealed class ValidationResult2 {
    data class Valid(
        val code: String,
        val expiryDate: LocalDate,
        val expiresAt: Long,
    ) : ValidationResult2()

    data class Expired(
        val code: String,
        val expiryDate: LocalDate,
        val expiresAt: Long,
        val checkedAt: Instant,
    ) : ValidationResult2()

    data object InvalidFormat : ValidationResult2()
}
