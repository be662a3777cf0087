package app.compose.support

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@JvmField
val lambdaKey = Any()

// Shifts [bits] into the 3-bit slot of [index]; slot indexes wrap every 10.
public fun shiftByIndex(
    bits: Int,
    index: Int,
): Int {
    // Example: index 12 wraps to slot 2, so bits shift left by 3*2+1 = 7; the +1 keeps bit 0 out
    // of every slot.
    return bits shl (3 * (index % 10) + 1)
}

public fun shiftBy1(index: Int): Int {
    return shiftByIndex(1, index)
}

public fun shiftBy2(index: Int): Int {
    return shiftByIndex(2, index)
}

/**
 * Remember [ComposableLambda] for given [key] inside a group keyed by [lambdaKey].
 *
 * An already remembered lambda is updated with [block].
 */
public fun rememberLambda(
    composer: Composer,
    key: Int,
    tracked: Boolean,
    block: Any,
): ComposableLambda {
    // The group key is key rotated left by one, paired with the shared lambdaKey object.
    composer.r(key.rotateLeft(1), lambdaKey)
    val slot = composer.f()
    val result: ComposableLambdaImpl
    // A new instance is made only on an empty slot; otherwise the stored instance is kept and
    // handed the new block.
    if (slot === Composer.Empty) {
        result = ComposableLambdaImpl(key, tracked, block)
        composer.M(result)
    } else {
        result = slot as ComposableLambdaImpl
        result.i0(block)
    }
    composer.P()
    return result
}

/**
 * Instantiate [ComposableLambda] with [key] and [tracked].
 */
public fun composableLambda(
    key: Int,
    tracked: Boolean,
    block: Any,
): ComposableLambda {
    return ComposableLambdaImpl(key, tracked, block)
}

/**
 * Remember a [ComposableLambda] in the current slot of [composer] and update it with [block].
 */
public fun rememberComposableLambda(
    key: Int,
    tracked: Boolean,
    block: Any,
    composer: Composer,
    invalid: Int,
): ComposableLambda {
    if (isTraceInProgress()) {
        traceEventStart(
            -1573003438,
            invalid,
            -1,
            "androidx.compose.runtime.internal.rememberComposableLambda (ComposableLambda.kt:1371)"
        )
    }

    // No keyed group is opened here, unlike rememberLambda.
    var slot = composer.f()
    if (slot === Composer.Empty) {
        slot = ComposableLambdaImpl(key, tracked, block)
        composer.M(slot)
    }
    val result = slot as ComposableLambdaImpl
    // block is passed even to a just-created instance, so both paths end the same way.
    result.i0(block)

    if (isTraceInProgress()) {
        traceEventEnd()
    }
    return result
}

/**
 * A non-null scope never matches a null other; only a null receiver always matches.
 */
public fun RecomposeScope?.areMergeable(other: RecomposeScope?): Boolean {
    // A missing scope always matches
    if (this == null) return true
    // Only two implementation scopes can be compared
    if (this !is RecomposeScopeImpl || other !is RecomposeScopeImpl) return false
    return !this.u() || this == other || this.h() == other.h()
}
