package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextContinuation extends ContinuationBase {
   private final CoroutineContext context;
   private transient Continuation<Object> intercepted;

   /**
    * Takes the context from completion. A null completion leaves the context null.
    */
   public ContextContinuation(Continuation<Object> completion) {
      this(completion, completion != null ? completion.getContext() : null);
   }

   public ContextContinuation(Continuation<Object> completion, CoroutineContext context) {
      super(completion);
      this.context = context;
   }

   @Override
   public CoroutineContext getContext() {
      CoroutineContext context = this.context;
      Intrinsics.checkNotNull(context);
      return context;
   }

   /**
    * Only a wrapper distinct from this is handed back through releaseInterceptedContinuation. The
    * field is then set to the non-null CompletedContinuation.INSTANCE, so intercepted() does not
    * build a new wrapper afterwards.
    */
   @Override
   protected void releaseIntercepted() {
      Continuation<Object> current = this.intercepted;
      if(current != null && current != this) {
         ContinuationInterceptor interceptor = this.getContext().get(ContinuationInterceptor.Key);
         Intrinsics.checkNotNull(interceptor);
         interceptor.releaseInterceptedContinuation(current);
      }

      this.intercepted = CompletedContinuation.INSTANCE;
   }

   /**
    * Computed once and cached. With no interceptor, or when interceptContinuation returns null, the
    * continuation itself is used.
    */
   public final Continuation<Object> intercepted() {
      Continuation current = this.intercepted;
      if(current == null) {
         ContinuationInterceptor interceptor = this.getContext().get(ContinuationInterceptor.Key);
         Continuation wrapped = this;
         if(interceptor != null) {
            wrapped = interceptor.interceptContinuation(this);
            if(wrapped == null) {
               wrapped = this;
            }
         }

         this.intercepted = wrapped;
         current = wrapped;
      }

      return current;
   }
}
