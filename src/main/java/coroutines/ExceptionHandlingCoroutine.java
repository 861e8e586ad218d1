package coroutines;

import b2.g_2;

import w2.d0_2;

/**
 * Coroutine whose S override hands every cause to L and returns its result.
 */
final class ExceptionHandlingCoroutine<T> extends d0_2<T> {
    public ExceptionHandlingCoroutine(g_2 context, b2.d_2<? super T> continuation) {
        super(context, continuation);
    }

    @Override // w2.d0_2
    public boolean S(Throwable cause) {
        return L(cause);
    }
}
