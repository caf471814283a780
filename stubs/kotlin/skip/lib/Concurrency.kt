/*
 * Stand-in for skip.lib's Swift concurrency on Kotlin coroutines: Task starts its operation at once, on the
 * main looper for a main-actor task, else on a background dispatcher; Task.sleep suspends for the given
 * nanoseconds; Async.run runs a suspending block in the caller's context.
 */
package skip.lib

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Task {
    constructor(isMainActor: Boolean = false, operation: suspend () -> Unit) {
        CoroutineScope(if (isMainActor) Dispatchers.Main else Dispatchers.Default).launch { operation() }
    }

    companion object {
        suspend fun sleep(nanoseconds: ULong) {
            delay((nanoseconds / 1_000_000u).toLong())
        }
    }
}

object Async {
    suspend fun <T> run(operation: suspend () -> T): T = operation()
}
