package com.russhwolf.settings.coroutines;

import kotlinx.coroutines.j0_2;
import kotlinx.coroutines.w0_2;

public abstract class a_2 {
    /**
     * Created once when the class loads; every caller of a() shares this same instance.
     */
    public static final j0_2 a = w0_2.b();

    public static final j0_2 a() {
        return a;
    }
}
