/*
 * Gives a continuation a fixed arity, reported through FunctionBase.getArity, on top of the
 * context and interception handling it inherits, and renders itself as a lambda when it has no
 * completion.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class ArityContinuation extends ContextContinuation implements FunctionBase<Object> {
   /**
    * Set once in the constructor and returned unchanged by getArity.
    */
   private final int arity;

   public ArityContinuation(int arity, Continuation<Object> completion) {
      super(completion);
      this.arity = arity;
   }

   @Override
   public int getArity() {
      return this.arity;
   }

   /**
    * With no completion, the text comes from Reflection.renderLambdaToString; otherwise the base
    * "Continuation at" form is used.
    */
   @Override
   public String toString() {
      String text;
      if(this.getCompletion() == null) {
         text = Reflection.renderLambdaToString(this);
         Intrinsics.checkNotNullExpressionValue(text, "renderLambdaToString(this)");
      } else {
         text = super.toString();
      }

      return text;
   }
}
