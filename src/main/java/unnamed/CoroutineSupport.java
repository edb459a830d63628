/*
 * Exposes Kotlin's COROUTINE_SUSPENDED marker, the value a suspending function returns when it
 * suspends instead of completing.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public class CoroutineSupport extends CoroutineSupportBase {
    public static final Object getCoroutineSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }

}
