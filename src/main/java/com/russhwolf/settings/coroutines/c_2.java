package com.russhwolf.settings.coroutines;

public interface c_2 {
    /**
     * Suspending-style calls take a continuation as the last argument and return an Object result.
     */
    Object a(String key, ge.c_2 continuation);

    Object b(String key, String value, ge.c_2 continuation);

    Object c(String key, ge.c_2 continuation);
}
