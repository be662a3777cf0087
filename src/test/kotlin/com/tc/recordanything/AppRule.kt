package com.tc.recordanything

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric

/**
 * The app's start under Robolectric: ReminderApplication is created by the test environment, the
 * manifest's content providers are installed as Android would before any activity (Robolectric
 * leaves that to the test), then ComposeMainActivity is launched.
 */
fun startApp(): Pair<RuleChain, AndroidComposeTestRule<ActivityScenarioRule<ComposeMainActivity>, ComposeMainActivity>> {
    val compose = createAndroidComposeRule<ComposeMainActivity>()
    val providers = object : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(
                AndroidContextProvider::class.java,
                "com.tc.recordanything.resources.AndroidContextProvider"
            )
        }
    }
    return RuleChain.outerRule(providers).around(compose) to compose
}
