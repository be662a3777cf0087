/*
 * Holds a 128-bit value as two Longs, ordering instances by f() then m(), comparing them field by
 * field and writing them into a 26-character buffer in toString.
 */
package ulid.internal

import java.io.Serializable
import kh.w
import ok.a_2
import pk.b

internal class ULIDValue(
    private val mostSignificantBits: Long,
    private val leastSignificantBits: Long,
) : a_2, Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }

    /**
     * Compares as signed Longs, f() before m(), so a value with its top bit set sorts before one
     * without.
     */
    override fun compareTo(other: a_2): Int {
        if (this.f() < other.f()) {
            return -1
        }

        if (this.f() > other.f()) {
            return 1
        }

        if (this.m() < other.m()) {
            return -1
        }

        if (this.m() > other.m()) {
            return 1
        }

        return 0
    }

    override fun f(): Long {
        return mostSignificantBits
    }

    fun h(): Long {
        return f() ushr 16
    }

    override fun m(): Long {
        return leastSignificantBits
    }

    override fun toString(): String {
        val buffer = CharArray(26)

        buffer.b(h(), 10, 0)
        // Infix calls bind left to right, so this is the low 16 bits of f() shifted above the top
        // 24 bits of m(), 40 bits in all.
        buffer.b((f() and 0xFFFFL shl 24) or (m() ushr 40), 8, 10)
        buffer.b(m(), 8, 18)

        return buffer.w()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ULIDValue) {
            return false
        }

        if (mostSignificantBits != other.mostSignificantBits) {
            return false
        }

        if (leastSignificantBits != other.leastSignificantBits) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return mostSignificantBits.hashCode() * 31 + leastSignificantBits.hashCode()
    }
}
