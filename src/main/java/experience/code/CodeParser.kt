/*
 * Turns a user-entered code of the form XP1-time-payload-checksum into an expiry instant and
 * payload, returning null for anything it rejects. parse normalizes the text and checks the four
 * hyphen-separated parts against fixed lengths and the 32-character alphabet. It then recomputes
 * the two-character checksum over the joined parts. Last, it decodes the time part as base-32 and
 * unmixes it with a 64-bit hash of the payload to get epoch milliseconds. The object holds no
 * mutable state, so its functions can be called in any order.
 */
package experience.code

import java.util.Locale
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object CodeParser {

    /**
     * Part lengths in characters; with the prefix, a normalized code is 3+13+26+2 characters plus
     * three hyphens, 47 in all.
     */
    private const val CHECKSUM_LEN = 2
    private const val TIME_LEN = 13
    private const val ULID_LEN = 26
    private const val PREFIX = "XP1"

    private const val FNV_OFFSET_BASIS_64 = 0xcbf29ce484222325UL
    private const val FNV_PRIME_64 = 1099511628211UL
    private const val SALTED = 0x9e3779b97f4a7c15UL

    /**
     * Each character carries five bits, and its position in this string is the digit value used by
     * decodeBase32 and checksum.
     */
    private val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    fun parse(code: String): Parsed? {
        val normalized = normalize(code)

        // An extra or missing hyphen changes the part count and rejects the code; an empty segment
        // fails the length checks below.
        val parts = normalized.split('-')
        if (parts.size != 4) return null

        val (prefix, tPart, ulidPart, checksumPart) = parts

        // 1. Validate Prefix & Structure
        if (prefix != PREFIX) return null
        if (!isTimePart(tPart) || !isPayloadPart(ulidPart) || !isChecksumPart(checksumPart)) return null

        // 2. Verify Checksum
        val braw = checksum(prefix + tPart + ulidPart)
        // The checksum covers the parts joined without hyphens, so a mismatch in either character
        // rejects the code.
        if (braw != checksumPart) return null

        // 3. Decode Time
        val rawTimeBits = decodeBase32(tPart) ?: return null

        // 4. Recover Truth (Instant)
        val rotationHash = mixWithHash(rawTimeBits, ulidPart)

        // 5. Create Instant and Catch potential Instant.fromEpochMilliseconds exceptions
        val expiryInstant = try {
            // toLong reinterprets the 64 bits, so values with the top bit set become negative
            // milliseconds; any exception while building the Instant becomes a null result.
            Instant.fromEpochMilliseconds(rotationHash.toLong())
        } catch (e: Throwable) {
            return null
        }

        // The normalized text is returned so callers can report the code in canonical form rather
        // than as typed.
        return Parsed(
            normalized = normalized,
            expiryInstant = expiryInstant,
            ulid = ulidPart,
        )
    }

    data class Parsed(
        val normalized: String,
        val expiryInstant: Instant,
        val ulid: String,
    )

    /**
     * Trims, uppercases with a fixed locale, turns em and en dashes into hyphens and drops ASCII
     * spaces; " xp1 – abc " becomes "XP1-ABC". Other characters are kept, so they fail the
     * alphabet checks.
     */
    fun normalize(code: String): String {
        return code.trim()
            .uppercase(Locale.ROOT)
            .replace('—', '-')
            .replace('–', '-')
            .replace(" ", "")
    }

    private fun isTimePart(s: String) = s.length == TIME_LEN && s.all { it in ALPHABET }
    private fun isPayloadPart(s: String) = s.length == ULID_LEN && s.all { it in ALPHABET }
    private fun isChecksumPart(s: String) = s.length == CHECKSUM_LEN && s.all { it in ALPHABET }

    // Two alphabet characters taken from a 32-bit FNV-1a hash
    fun checksum(s: String): String {
        // Int arithmetic wraps on overflow, which the hash relies on; only the low byte of each
        // character code is mixed in.
        var hash = -2128831035
        for (ch in s) {
            hash = (hash xor (ch.code and 0xff)) * 16777619
        }
        // Each index is masked to five bits, 0 to 31, so it always falls inside the alphabet; the
        // characters come from hash bits 1–5 and 9–13.
        val first = (hash ushr 1) and 0x1f
        val second = (hash ushr 9) and 0x1f
        return "${ALPHABET[first]}${ALPHABET[second]}"
    }

    private fun decodeBase32(s: String): ULong? {
        var v = 0UL
        for (ch in s) {
            val idx = ALPHABET.indexOf(ch)
            if (idx < 0) return null
            // Reads the most significant character first, five bits per character; "Z1" gives 31
            // shl 5 or 1 = 993.
            v = (v shl 5) or idx.toULong()
        }
        return v
    }

    // Rotates the decoded bits by a hash-derived amount, then XORs them with the hash
    private fun mixWithHash(rawBits: ULong, ulid: String): ULong {
        // The payload's hash sets both the rotation and the XOR mask, so the recovered time
        // depends on the payload as well as the time part.
        val hash = ulid.fnv1a64()
        val amount = rotationAmount(hash)
        return (rotateRight(rawBits, amount) xor hash)
    }

    private fun rotationAmount(hash: ULong): Int {
        // Takes the top six bits, 0 to 63; zero is raised to 1, so shift counts in rotateRight
        // stay within 1 to 63. Top bits 101101 give 45.
        val idx = ((hash shr 58) and 0x3fUL).toInt()
        val amt = idx.coerceIn(1, 63)
        return amt
    }

    private fun rotateRight(x: ULong, s: Int): ULong {
        // Bits shifted out on the right re-enter at the top; with s = 4, 0x1 becomes
        // 0x1000000000000000.
        return (x shr s) or (x shl (64 - s))
    }

    private fun String.fnv1a64(): ULong {
        // ULong multiplication wraps, and the final XOR with SALTED changes every result by the
        // same mask.
        var h = FNV_OFFSET_BASIS_64
        for (i in 0 until length) {
            h = h xor (this[i].code.toULong() and 0xffUL)
            h *= FNV_PRIME_64
        }
        return h xor SALTED
    }

    fun getExpiryDate(code: String, timeZone: TimeZone): LocalDate? {
        // The date is the expiry's calendar day in the given zone, so one code can give different
        // dates in different zones.
        val parsed = parse(code) ?: return null
        // Use injected timezone here
        return parsed.expiryInstant.toLocalDateTime(timeZone).date
    }

}
