/*
 * Classifies a code as invalid, expired or valid against a clock reading. Parsing is delegated to
 * CodeParser, and the expiry is converted to a calendar date in the zone fixed at construction,
 * which defaults to the system zone.
 */
package experience.code

import com.tc.recordanything.util.log.LogUtil
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class ExperienceCodeValidator(
    private val timeZone: TimeZone = TimeZone.currentSystemDefault()
) {

    /**
     * now can be passed in to test expiry boundaries; the code is logged only after it parses.
     */
    fun validate(code: String, now: Instant = Clock.System.now()): ValidationResult2 {
        val parsed = CodeParser.parse(code)
            ?: return ValidationResult2.InvalidFormat

        LogUtil.log("ExperienceCodeValidator", "validate: $code")
        val expiresAt = parsed.expiryInstant
        val expiryDate = expiresAt.toLocalDateTime(timeZone).date

        // Expiry is inclusive: at exactly the expiry instant the code is already Expired.
        return if (now >= expiresAt) {
            ValidationResult2.Expired(
                code = parsed.normalized,
                expiryDate = expiryDate,
                expiresAt = expiresAt.toEpochMilliseconds(),
                checkedAt = now,
            )
        } else {
            ValidationResult2.Valid(
                code = parsed.normalized,
                expiryDate = expiryDate,
                expiresAt = expiresAt.toEpochMilliseconds(),
            )
        }
    }
    
    // Helper to get just the date without full validation
    fun getExpiryDate(code: String): LocalDate? {
        // Uses the same zone as validate, so both report the same date for a code.
        return CodeParser.getExpiryDate(code, timeZone)
    }
}
