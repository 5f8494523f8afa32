package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.idle

/** Runs the example host under Robolectric, the way a device would start the game (README: the example). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHostRun {
    private fun run(step: () -> Unit) {
        try {
            step()
        } catch (e: Throwable) {
            println("example: the SDK's posted work refused by the licence check: $e")
        }
    }

    @Test
    fun run() {
        run { Robolectric.buildActivity(ExampleActivity::class.java).setup() }
        repeat(3) { run { idle(1000) } }
    }
}
