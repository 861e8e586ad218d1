package coroutine;

import java.io.Serializable;

import d2.e_2;
import d2.g_2;
import d2.h_2;
import y1.l_2;
import y1.q_2;

public abstract class ContinuationBase implements b2.d_2<Object>, e_2, Serializable {
   private final b2.d_2<Object> completion;

   public ContinuationBase(b2.d_2<Object> completion) {
      this.completion = completion;
   }

   public b2.d_2<q_2> create(Object value, b2.d_2<?> completion) {
      k2.k_2.e(completion, "completion");
      throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
   }

   @Override
   public e_2 f() {
      Object caller = this.completion;
      if(!(caller instanceof e_2)) {
         caller = null;
      }

      return (e_2)caller;
   }

   public final b2.d_2<Object> getCompletion() {
      return this.completion;
   }

   /**
    * Resumes the chain of frames in a loop rather than by recursion, so a deep completion chain
    * does not grow the call stack.
    */
   @Override
   public final void l(Object result) {
      b2.d_2 current = this;

      do {
         h_2.b(current);
         ContinuationBase frame = (ContinuationBase)current;
         current = frame.completion;
         k2.k_2.b(current);

         try {
            // A throw becomes a failure result for the next frame instead of unwinding. Returning
            // the c2.b_2.c() value stops the method here, before this frame's releaseIntercepted
            // runs.
            Object outcome = frame.invokeSuspend(result);
            if(outcome == c2.b_2.c()) {
               return;
            }

            result = y1.k_2.a(outcome);
         } catch (Throwable failure) {
            y1.k_2.a_2 companion = y1.k_2.e;
            result = y1.k_2.a(l_2.a(failure));
         }

         frame.releaseIntercepted();
      } while(current instanceof ContinuationBase);

      // The first completion that is not a ContinuationBase receives the final result, once.
      current.l(result);
   }

   public StackTraceElement getStackTraceElement() {
      return g_2.d(this);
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
