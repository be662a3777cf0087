package com.tc.recordanything

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.tc.recordanything.services.ServerConfig
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import servers.StandInServer
import android.os.Looper
import android.provider.CalendarContract
import com.android.providers.calendar.CalendarProvider
import java.time.Duration

/**
 * The app's start under Robolectric: ReminderApplication is created by the test environment, the
 * manifest's content providers are installed as Android would before any activity (Robolectric
 * leaves that to the test), then ComposeMainActivity is launched.
 */
fun startApp(): Pair<RuleChain, AndroidComposeTestRule<ActivityScenarioRule<ComposeMainActivity>, ComposeMainActivity>> {
    val compose = createAndroidComposeRule<ComposeMainActivity>()
    return RuleChain.outerRule(ManifestProviders()).around(compose) to compose
}

/**
 * What the phone and this machine provide before the app runs: the manifest's content providers
 * (here the one Compose resources read the context from) and the servers: the stand-ins of
 * stubs/servers, started on this machine, with every ServerConfig URL pointed at them.
 */
class ManifestProviders : ExternalResource() {
    override fun before() {
        standIns = StandInServer.start()
        ServerConfig.aiBaseUrl = standIns.url
        ServerConfig.barcodeBaseUrl = standIns.url
        ServerConfig.updateBaseUrl = standIns.url
        ServerConfig.supabaseUrl = standIns.url
        Robolectric.setupContentProvider(
            AndroidContextProvider::class.java,
            "com.tc.recordanything.resources.AndroidContextProvider"
        )
        // the phone's calendar (stubs/), which reminders are written to
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
    }

    override fun after() = standIns.stop()
}

/** The stand-in servers of the running test; their data folder is standIns.dir. */
lateinit var standIns: StandInServer

/**
 * Waits for work the app runs on background threads that posts back to the main thread: the test
 * runs on the main thread, so the main looper is run (with its clock moving) while waiting.
 */
fun waitForApp(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMillis ms" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
