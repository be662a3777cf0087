/*
 * Two UI checks. The first starts the whole app and, for each tab label, looks up the icon by
 * content description and the text by label in the unmerged tree. It requires a drawn icon whose
 * bottom is at or above the text's top and whose centre x lies within the text's span. The second
 * composes SafeTopScaffold alone and checks that the toast text appears only after its button
 * calls toast.show.
 */
package com.tc.recordanything

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tc.recordanything.ui.component.common.SafeTopScaffold
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The bottom bar shows each tab's icon, from the app's resources, beside its label. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BottomBarIconsTest {
    private val app = startApp()

    @get:Rule
    val rules = app.first

    @Test
    fun eachTabShowsItsIconBesideItsLabel() {
        for (label in listOf("物品", "日历", "AI", "菜品", "设置")) {
            // The unmerged tree finds the icon and text nodes themselves, even if a parent merges
            // its children's semantics.
            val icon = app.second.onNodeWithContentDescription(label, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
            val text = app.second.onNodeWithText(label, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
            // Kotlin's assert checks only when the JVM runs with assertions enabled.
            assert(icon.width > 0 && icon.height > 0) { "no icon drawn for $label" }
            // For example, an icon spanning y 10..40 and x 45..75 passes over text starting at
            // y=42 and spanning x 30..90, because 40 <= 42 and the centre x of 60 lies in 30..90.
            assert(icon.bottom <= text.top && icon.center.x in text.left..text.right) { "icon of $label is not above its label" }
        }
    }
}

/** A toast raised through a screen's scaffold ToastState shows its text. */
@RunWith(RobolectricTestRunner::class)
class ToastTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ManifestProviders()).around(compose)

    @Test
    fun toastShowsItsText() {
        compose.setContent {
            SafeTopScaffold(title = "标题") { padding, toast ->
                Button(onClick = { toast.show("已保存") }, Modifier.padding(padding)) { Text("保存") }
            }
        }
        // Checked first, so that the later assertExists shows the click is what raised the toast.
        compose.onNodeWithText("已保存").assertDoesNotExist()
        compose.onNodeWithText("保存").performClick()
        compose.onNodeWithText("已保存").assertExists()
    }
}
