package app.coroutine;

import ac.p_2;
import rb.d_2;
import app.coroutine.c_2;

public abstract class CoroutineHelpers extends CoroutineSuspendHolder {

    public static d_2 wrapContinuationWith(p_2 coroutineContinuation, Object obj, d_2 completion) {
        return c_2.a(coroutineContinuation, obj, completion);
    }

    public static d_2 wrapContinuation(d_2 completion) {
        return c_2.b(completion);
    }

    /**
     * Delegates to CoroutineSuspendHolder, so both accessors hand back the same field.
     */
    public static Object getSuspendedMarker() {
        return CoroutineSuspendHolder.getSuspendedMarker();
    }
}
