package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.internal.ChannelFlow;

/**
 * A flow whose collection runs the stored block with the collector scope and continuation.
 */
class BlockFlow<T> extends ChannelFlow<T> {
    private final Function2<ProducerScope<? super T>, Continuation<? super Unit>, Object> block;

    public BlockFlow(Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block, CoroutineContext context, int capacity, BufferOverflow bufferOverflow) {
        super(context, capacity, bufferOverflow);
        // Unchecked cast that narrows the wildcard types to the exact types collectTo passes in.
        this.block = (Function2<ProducerScope<? super T>, Continuation<? super Unit>, Object>)block;
    }

    @Override
    protected ChannelFlow<T> create(CoroutineContext context, int capacity, BufferOverflow bufferOverflow) {
        return new BlockFlow<>(this.block, context, capacity, bufferOverflow);
    }

    @Override
    protected Object collectTo(ProducerScope<? super T> scope, Continuation<? super Unit> continuation) {
        Object result = this.block.invoke(scope, continuation);
        // If the block returns the sentinel from IntrinsicsKt.getCOROUTINE_SUSPENDED(), that sentinel
        // is passed through unchanged. Any other result becomes Unit.INSTANCE.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
