// Stand-in for the removed kotlinx.coroutines.experimental.android.UI: the main thread's dispatcher.
package kotlinx.coroutines.experimental.android

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

val UI: CoroutineDispatcher = Dispatchers.Main
