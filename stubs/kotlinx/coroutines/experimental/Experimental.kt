// Stand-in for the removed kotlinx.coroutines.experimental API: the names the code uses, handing on
// to current kotlinx-coroutines.
package kotlinx.coroutines.experimental

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async as scopeAsync
import kotlinx.coroutines.launch as scopeLaunch

/**
 * This is Dispatchers.Default itself; the removed CommonPool was a distinct dispatcher object.
 */
val CommonPool: CoroutineDispatcher = Dispatchers.Default

fun launch(context: CoroutineContext = CommonPool, block: suspend CoroutineScope.() -> Unit): Job =
    GlobalScope.scopeLaunch(context, block = block)

fun <T> async(context: CoroutineContext = CommonPool, block: suspend CoroutineScope.() -> T): Deferred<T> =
    GlobalScope.scopeAsync(context, block = block)
