/*
 * Exposes the Kotlin marker that a suspending function returns to signal it has suspended.
 */
package app.coroutine;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineSuspendHolder {
    // 获取当前suspendMarker 标记
    public static Object getSuspendedMarker() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
