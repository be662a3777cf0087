/*
 * Mutable Int holder whose toString shows the value and its hash code in hex.
 */
package app.compose.support

public class IntRef(public var value: Int = 0) {
    override fun toString(): String = "IntRef(element = $value)@${hashCode().toString(16)}"
}
