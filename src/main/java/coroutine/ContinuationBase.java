/*
 * Runs a chain of suspended frames, where each frame holds the continuation it completes.
 * resumeWith walks that chain in a loop, feeding each frame's result or failure to the next, and
 * hands the final value to the first completion that is not one of these frames. Subclasses supply
 * invokeSuspend and may override releaseIntercepted, which the loop calls once a frame has
 * finished.
 */
package coroutine;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContinuationBase implements Continuation<Object>, CoroutineStackFrame, Serializable {
   private final Continuation<Object> completion;

   public ContinuationBase(Continuation<Object> completion) {
      this.completion = completion;
   }

   /**
    * Fails for every input unless a subclass overrides it; a null completion fails the parameter
    * check before the UnsupportedOperationException is thrown.
    */
   public Continuation<Unit> create(Object value, Continuation<?> completion) {
      Intrinsics.checkNotNullParameter(completion, "completion");
      throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
   }

   @Override
   public CoroutineStackFrame getCallerFrame() {
      Object caller = this.completion;
      if(!(caller instanceof CoroutineStackFrame)) {
         caller = null;
      }

      return (CoroutineStackFrame)caller;
   }

   public final Continuation<Object> getCompletion() {
      return this.completion;
   }

   @Override
   public final void resumeWith(Object result) {
      // Example: frame A completes B, which completes a plain continuation C. A.invokeSuspend(r)
      // gives v and A is released, then B.invokeSuspend(v) gives w and B is released. The loop
      // then stops because C is not a ContinuationBase, and C.resumeWith(w) runs. Looping avoids
      // one nested call per frame.
      Continuation current = this;

      do {
         DebugProbesKt.probeCoroutineResumed(current);
         ContinuationBase frame = (ContinuationBase)current;
         current = frame.completion;
         Intrinsics.checkNotNull(current);

         try {
            // A throw becomes a failure result for the next frame instead of unwinding. Returning
            // the getCOROUTINE_SUSPENDED() value stops the method here, before this frame's releaseIntercepted
            // runs.
            Object outcome = frame.invokeSuspend(result);
            if(outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
               return;
            }

            result = outcome;
         } catch (Throwable failure) {
            result = ResultKt.createFailure(failure);
         }

         frame.releaseIntercepted();
      } while(current instanceof ContinuationBase);

      current.resumeWith(result);
   }

   public StackTraceElement getStackTraceElement() {
      // DebugMetadataKt.getStackTraceElement takes only a BaseContinuationImpl and answers null for a
      // class without @DebugMetadata, which no frame here carries.
      return null;
   }

   protected abstract Object invokeSuspend(Object result);

   protected void releaseIntercepted() {
   }

   @Override
   public String toString() {
      StringBuilder builder = (new StringBuilder()).append("Continuation at ");
      Object location = this.getStackTraceElement();
      if(location == null) {
         location = this.getClass().getName();
      }

      return builder.append(location).toString();
   }
}
