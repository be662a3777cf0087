/*
 * Fetches the IO coroutine dispatcher once at class load and returns that same instance from a().
 */
package com.russhwolf.settings.coroutines;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class a_2 {
    public static final CoroutineDispatcher a = Dispatchers.getIO();

    public static final CoroutineDispatcher a() {
        return a;
    }
}
