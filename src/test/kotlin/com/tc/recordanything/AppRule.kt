@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.tc.recordanything

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.tc.recordanything.services.ServerConfig
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import servers.StandInServer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.provider.CalendarContract
import com.android.providers.calendar.CalendarProvider
import java.time.Duration

/**
 * The app's start under Robolectric: ReminderApplication is created by the test environment, the
 * manifest's content providers are installed as Android would before any activity (Robolectric
 * leaves that to the test), then ComposeMainActivity is launched.
 */
fun startApp(): Pair<RuleChain, AppComposeRule> {
    val compose = createAndroidComposeRule<ComposeMainActivity>()
    return RuleChain.outerRule(ManifestProviders()).around(compose) to compose
}

typealias AppComposeRule = AndroidComposeTestRule<ActivityScenarioRule<ComposeMainActivity>, ComposeMainActivity>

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

    // each test method starts the application anew (Android starts it once per process): its Koin goes with it
    override fun after() {
        standIns.stop()
        stopKoin()
    }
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

/**
 * How a test drives the started app through its compose rule: it waits in steps of 20 ms that move
 * the Compose clock and the main looper together, laying out dialog windows first.
 */
interface DrivesApp {
    val compose: AppComposeRule

    fun shown(text: String): Boolean = exists(hasText(text))

    fun exists(matcher: SemanticsMatcher): Boolean {
        layoutDialogs()
        return compose.onAllNodes(matcher).fetchSemanticsNodes(atLeastOneRootRequired = false).isNotEmpty()
    }

    fun click(text: String) = click(hasText(text))

    fun clickDescription(description: String) = click(hasContentDescription(description))

    fun click(matcher: SemanticsMatcher) {
        until { exists(matcher) }
        compose.onAllNodes(matcher)[0].performClick()
        step(5)
    }

    fun until(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met within $timeoutMillis ms; shown: ${screenTexts()}" }
            Thread.sleep(10)
            step(1)
        }
    }

    fun step(times: Int) = repeat(times) {
        layoutDialogs()
        compose.mainClock.advanceTimeBy(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** The texts on screen, for a failure message or a print-out. */
    fun screenTexts(): List<String> = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes(atLeastOneRootRequired = false)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
}

/** Robolectric does not lay out dialog windows after they change: each is laid out here. */
fun layoutDialogs() = composeRoots().forEach { if (it.hasPendingMeasureOrLayout) it.measureAndLayoutForTest() }

/** The Compose views of every window, dialogs included. */
fun composeRoots(): List<ViewRootForTest> {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    val roots = global.getDeclaredField("mRoots").apply { isAccessible = true }.get(instance) as List<*>
    return roots.mapNotNull { it!!.javaClass.getMethod("getView").invoke(it) as View? }.flatMap(::composeViews)
}

private fun composeViews(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeViews(view.getChildAt(it)) }
    else -> emptyList()
}
