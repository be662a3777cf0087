/*
 * Declares three string-keyed operations, one also taking a value, each resuming through a Kotlin
 * Continuation.
 */
package com.russhwolf.settings.coroutines;

public interface c_2 {
    Object a(String key, kotlin.coroutines.Continuation continuation);

    Object b(String key, String value, kotlin.coroutines.Continuation continuation);

    Object c(String key, kotlin.coroutines.Continuation continuation);
}
