package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ScopeCoroutine;

/**
 * Coroutine whose childCancelled override hands every cause to cancelImpl and returns its result.
 */
final class ExceptionHandlingCoroutine<T> extends ScopeCoroutine<T> {
    public ExceptionHandlingCoroutine(CoroutineContext context, Continuation<? super T> continuation) {
        super(context, continuation);
    }

    @Override // kotlinx.coroutines.JobSupport
    public boolean childCancelled(Throwable cause) {
        return cancelImpl$kotlinx_coroutines_core(cause);
    }
}
