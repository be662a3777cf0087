package se

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Default implementation for [ReadWriteProperty], that can
 * be optionally subclassed in order to customize the behavior of a property by:
 *   - Adding validation logic to a property setter.
 *   - Notifying other objects about changes to property value.
 * @param initialValue Initial value of the property
 */
abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {

    /**
     * JvmField exposes this as a plain field, and writing it directly skips beforeChange and
     * afterChange.
     */
    @JvmField
    var value: V = initialValue

    /**
     * Called before the property value is changed; the change only happens if this returns `true`.
     *
     * @param property Property which's value is about to change.
     * @param oldValue Current property value.
     * @param newValue Proposed new property value.
     *
     * @return `true` if new property value is allowed or `false` otherwise.
     * @see afterChange
     */
    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V) = true

    /**
     * Called after the property value has been changed.
     * @param property Property which's value has been changed.
     * @param oldValue Original property value that was replaced by new one.
     * @param newValue New property value.
     *
     * @see beforeChange
     */
    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    public override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    public override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        // Read before assignment so that both callbacks receive the replaced value.
        val oldValue = this.value
        // A false result leaves the value unchanged and skips afterChange.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // Stored before afterChange runs, so getValue already returns the new value inside that
        // callback.
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun toString(): String = "ObservableProperty(value=$value)"
}
