/*
 * Launches MainActivity under Robolectric with native graphics and waits for the first toast,
 * which marks the end of start-up. It then prints the text and content descriptions of every
 * semantics node and draws the root view into a PNG. The empty compose rule attaches to whichever
 * activity the scenario starts. The waitFor helper keeps idling the main looper until the toast
 * appears, so the dump reflects the screen once that toast is out.
 */
package com.example

import android.graphics.Bitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The app's start here: Robolectric hosts the real MainActivity, as a device would. Not part of
 * the test run; the README shows how to run it. Prints what the screen shows after start-up and
 * saves a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Start-up ends when the view model reports the sync of the active playlist.
            rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
            println("Message: ${ShadowToast.getTextOfLatestToast()}")
            // The matcher accepts every node, and the unmerged tree keeps text that a clickable
            // parent would merge, so each label prints on its own line.
            rule.onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true)
                .fetchSemanticsNodes()
                .forEach { node ->
                    node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("Text: $it") }
                    node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("Icon: $it") }
                }
            // The first root node's owner is cast to reach the Android View that hosts the Compose
            // content, which drawToBitmap needs.
            val root = rule.onAllNodes(isRoot()).fetchSemanticsNodes().first().root as ViewRootForTest
            val file = File("target/start-screen.png")
            // FileOutputStream throws if the target directory does not exist. PNG is lossless, so
            // the quality argument of 100 has no effect on the pixels.
            file.outputStream().use { root.view.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
