package app.coroutine;

import app.coroutine.a_2;
import app.coroutine.c_2;

public abstract class CoroutineSuspendHolder extends c_2 {
    // 获取当前suspendMarker 标记
    public static Object getSuspendedMarker() {
        // The field is static, so every caller reads the same current value.
        return a_2.COROUTINE_SUSPENDED;
    }
}
