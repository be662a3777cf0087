/*
 * Maps each CompositionLocal to its ValueHolder by extending d_2 and exposing the result as a
 * PersistentCompositionLocalMap. The lookup overrides pass straight to the superclass. f never
 * alters the receiver: it either returns it or returns a new instance built from the call's
 * result. MapEntries wraps a map as a builder, and S turns that builder back into a map.
 */
package app.compose.support

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.ValueHolder
import androidx.compose.runtime.i0_2
import g1.d_2
import g1.f_2
import g1.t_2
import i1.e_2

/**
 * node and size are passed unchanged to d_2; EMPTY supplies the starting pair with size 0.
 */
class PersistentCompositionLocalHashMap(
    node: t_2<CompositionLocal<Any?>, ValueHolder<Any?>>,
    size: Int,
) : d_2<CompositionLocal<Any?>, ValueHolder<Any?>>(node, size),
    PersistentCompositionLocalMap {
    /**
     * Each of these lookup overrides only forwards to the same member of d_2.
     */
    override fun getOrDefault(
        key: CompositionLocal<Any?>,
        defaultValue: ValueHolder<Any?>,
    ): ValueHolder<Any?> = super.getOrDefault(key, defaultValue)

    override fun containsKey(key: CompositionLocal<Any?>): Boolean = super.containsKey(key)

    override fun containsValue(value: ValueHolder<Any?>): Boolean = super.containsValue(value)

    override fun get(key: CompositionLocal<Any?>): ValueHolder<Any?>? = super.get(key)

    /**
     * Reads the value for key by handing this map and the key to i0_2.b.
     */
    override fun <T> a(key: CompositionLocal<T>): T = i0_2.b(this, key)

    override fun f(
        key: CompositionLocal<Any?>,
        value: ValueHolder<Any?>,
    ): PersistentCompositionLocalMap {
        // The key's hashCode is passed alongside the key, the value and 0. A null result returns
        // this same instance, so no new map is allocated.
        val result = s().P(key.hashCode(), key, value, 0) ?: return this
        // The new size is the current size plus result.b(); for example, size 3 with b() of 1
        // gives 4.
        return PersistentCompositionLocalHashMap(result.a(), size + result.b())
    }

    /**
     * Every call returns a fresh MapEntries wrapping this map.
     */
    override fun d(): MapEntries = MapEntries(this)

    /**
     * map starts as the seed map and is replaced by every S call, so each S compares against the
     * most recently built map.
     */
    class MapEntries(
        var map: PersistentCompositionLocalHashMap,
    ) : f_2<CompositionLocal<Any?>, ValueHolder<Any?>>(map),
        PersistentCompositionLocalMap.Builder {
        override fun getOrDefault(
            key: CompositionLocal<Any?>,
            defaultValue: ValueHolder<Any?>,
        ): ValueHolder<Any?> = super.getOrDefault(key, defaultValue)

        override fun containsKey(key: CompositionLocal<Any?>): Boolean = super.containsKey(key)

        override fun containsValue(value: ValueHolder<Any?>): Boolean = super.containsValue(value)

        override fun get(key: CompositionLocal<Any?>): ValueHolder<Any?>? = super.get(key)

        override fun S(): PersistentCompositionLocalHashMap {
            val element: PersistentCompositionLocalHashMap =
                if (k() === this.map.s()) {
                    this.map
                } else {
                    // o receives a fresh e_2 before the new map is built from k() and the current
                    // size.
                    o(e_2())
                    PersistentCompositionLocalHashMap(k(), size)
                }
            this.map = element
            return element
        }

        // Forwards to the superclass remove.
        override fun remove(key: CompositionLocal<Any?>): ValueHolder<Any?>? = super.remove(key)
    }

    companion object {
        /**
         * The cast is unchecked because t_2.e.a() is not typed with CompositionLocal keys.
         */
        @Suppress("UNCHECKED_CAST")
        val EMPTY = PersistentCompositionLocalHashMap(
            t_2.e.a() as t_2<CompositionLocal<Any?>, ValueHolder<Any?>>,
            0
        )
    }
}
