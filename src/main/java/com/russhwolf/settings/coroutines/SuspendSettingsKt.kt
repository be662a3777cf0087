/*
 * Extension that wraps a Settings in SuspendSettingsWrapper with a coroutine dispatcher, which
 * defaults to a_2.a().
 */
package com.russhwolf.settings.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import settings.Settings

public fun Settings.toSuspendSettings(
    dispatcher: CoroutineDispatcher = a_2.a()
): SuspendSettings = SuspendSettingsWrapper(this, dispatcher)
