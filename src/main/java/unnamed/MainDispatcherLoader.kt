package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

/**
 * The main dispatcher instance.
 *
 * Theoretically, the system may fail to initialize it for unknown reasons,
 * so it is allowed to be 'null'.
 */
@JvmField
val mainDispatcher: MainDispatcher? = runCatching {
    // Any failure while building the handler or context is turned into null rather than thrown.
    HandlerContext(Looper.getMainLooper().asHandler(async = true))
}.getOrNull()

/**
 * Converts a [Looper] to a [Handler] respecting the [async] suggestion.
 *
 * On API 28 and above [Handler.createAsync] is used; below that the hidden async
 * constructor is tried, falling back to a plain [Handler] if it is missing.
 *
 * @receiver the [Looper] instance.
 * @param async whether the produced [Handler] is allowed to send asynchronous messages.
 */
fun Looper.asHandler(async: Boolean): Handler {
    if (!async) return Handler(this)
    if (Build.VERSION.SDK_INT >= 28) {
        val method = Handler::class.java.getDeclaredMethod(
            "createAsync",
            Looper::class.java
        )
        // createAsync is static, so it is invoked with a null receiver.
        return method.invoke(null, this) as Handler
    }
    return try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        ).newInstance(this, null, true)
    } catch (e: NoSuchMethodException) {
        // Only a missing constructor falls back to a synchronous Handler. Other reflection
        // failures propagate.
        Handler(this)
    }
}
