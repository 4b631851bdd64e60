package io.jssh.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start (not one of the tests): opens MainActivity under Robolectric with the relay
 * stand-in on stubs/relay/sample.json, signs in as a user would (the browser's part is opening the
 * approval page), and prints the text of each screen with a PNG of it in target/screenshots/.
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        freshApp()
        Relay(File("stubs/relay/sample.json").readText()).use {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                rule.waitForText("Sign in")
                show("sign-in")
                rule.onNodeWithText("Sign in").performClick()
                rule.waitForText("Code: ", substring = true)
                show("code")
                scenario.onActivity { Relay.open(shadowOf(it).nextStartedActivity.dataString!!) }
                rule.waitForText("atlas")
                show("home")
            }
        }
    }

    private fun show(name: String) {
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
        val png = File("target/screenshots/$name.png").absoluteFile.apply { parentFile.mkdirs() }
        png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== $name ($png)\n" + texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n"))
    }
}
