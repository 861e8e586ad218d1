package coroutine;

import d2.c_2;

public abstract class ContextContinuation extends ContinuationBase {
   private final b2.g_2 context;
   private transient b2.d_2<Object> intercepted;

   /**
    * Takes the context from completion. A null completion leaves the context null.
    */
   public ContextContinuation(b2.d_2<Object> completion) {
      this(completion, completion != null ? completion.a() : null);
   }

   public ContextContinuation(b2.d_2<Object> completion, b2.g_2 context) {
      super(completion);
      this.context = context;
   }

   @Override
   public b2.g_2 a() {
      b2.g_2 context = this.context;
      k2.k_2.b(context);
      return context;
   }

   /**
    * Only a wrapper distinct from this is handed back through h. The field is then set to the
    * non-null d2.c_2.e, so intercepted() does not build a new wrapper afterwards.
    */
   @Override
   protected void releaseIntercepted() {
      b2.d_2<Object> current = this.intercepted;
      if(current != null && current != this) {
         b2.g_2.b_2 element = this.a().c(b2.e_2.a_5);
         k2.k_2.b(element);
         ((b2.e_2)element).h(current);
      }

      this.intercepted = c_2.e;
   }

   /**
    * Computed once and cached. With no interceptor, or when J returns null, the continuation
    * itself is used.
    */
   public final b2.d_2<Object> intercepted() {
      b2.d_2 current = this.intercepted;
      if(current == null) {
         b2.e_2 interceptor = this.a().c(b2.e_2.a_5);
         b2.d_2 wrapped = this;
         if(interceptor != null) {
            wrapped = interceptor.J(this);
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
