/*
 * Function of one argument that ignores its input and always returns null.
 */
package com.tc.recordanything.ui.screen.categorymanagement

import kotlin.jvm.internal.Lambda

object DefaultContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
