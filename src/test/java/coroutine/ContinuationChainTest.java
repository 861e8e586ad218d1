/*
 * Checks how a chain of ContextContinuation frames runs. Resuming the first frame runs its
 * invokeSuspend, and the return value resumes its completion, frame by frame, until the end
 * continuation gets the result. An exception thrown in a frame travels on as a failure result, and
 * the later frames rethrow it.
 */
package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

public class ContinuationChainTest {
    private final List<String> ran = new ArrayList<>();
    private Object last;

    private final Continuation<Object> end = new Continuation<Object>() {
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        // Keeps the raw result, which is either a plain value or a failure, so throwOnFailure can
        // rethrow it later.
        @Override public void resumeWith(Object result) { last = result; }
    };

    private class Frame extends ContextContinuation {
        private final String tag;

        Frame(String tag, Continuation<Object> completion) {
            super(completion);
            this.tag = tag;
        }

        @Override
        protected Object invokeSuspend(Object result) {
            // When the result is a failure, this throws the wrapped exception, so the failure
            // passes on to this frame's completion.
            ResultKt.throwOnFailure(result);
            if (tag.equals("fail")) throw new IllegalStateException("boom");
            ran.add(tag);
            return result + tag;
        }
    }

    @Test
    public void resumesFramesInOrderAndPassesAFailureOn() {
        // Frame 1 turns "0" into "01", frame 2 turns that into "012", and end records it.
        new Frame("1", new Frame("2", end)).resumeWith("0");
        assertEquals("012", last);

        // The "fail" frame throws before it adds to ran, and frame 3 rethrows the failure, so ran
        // stays [1, 2] and last holds the failure.
        new Frame("fail", new Frame("3", end)).resumeWith("0");
        assertEquals("boom", assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(last)).getMessage());
        assertEquals(Arrays.asList("1", "2"), ran);
    }
}
