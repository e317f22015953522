/*
 * Static wrappers over Kotlin coroutine intrinsics: one creates a coroutine from a two-argument
 * suspend function without starting or intercepting it, one wraps a continuation with its
 * context's interceptor, and one returns the suspended marker.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineHelpers extends CoroutineSuspendHolder {

    public static Continuation wrapContinuationWith(Function2 coroutineContinuation, Object obj, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(coroutineContinuation, obj, completion);
    }

    public static Continuation wrapContinuation(Continuation completion) {
        return IntrinsicsKt.intercepted(completion);
    }

    public static Object getSuspendedMarker() {
        return CoroutineSuspendHolder.getSuspendedMarker();
    }
}
