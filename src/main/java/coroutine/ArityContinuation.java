package coroutine;

import k2.r_2;

public abstract class ArityContinuation extends ContextContinuation implements k2.h_2<Object> {
   private final int arity;

   public ArityContinuation(int arity, b2.d_2<Object> completion) {
      super(completion);
      this.arity = arity;
   }

   @Override
   public int d() {
      return this.arity;
   }

   /**
    * With no completion, the text comes from r_2.e; otherwise the base "Continuation at" form is
    * used.
    */
   @Override
   public String toString() {
      String text;
      if(this.getCompletion() == null) {
         text = r_2.e(this);
         k2.k_2.d(text, "renderLambdaToString(this)");
      } else {
         text = super.toString();
      }

      return text;
   }
}
