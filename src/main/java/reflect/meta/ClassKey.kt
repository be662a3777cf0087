/*
 * Wraps a KClass so that equality and hashing depend only on the class, and prints its JVM class
 * name.
 */
package reflect.meta

import kotlin.reflect.KClass

class ClassKey(val kClass: KClass<*>) {
    override fun equals(other: Any?): Boolean {
        return other is ClassKey && kClass == other.kClass
    }

    override fun hashCode(): Int {
        return kClass.hashCode()
    }

    override fun toString(): String {
        return kClass.java.name
    }
}
