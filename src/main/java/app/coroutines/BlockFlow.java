package app.coroutines;

import j2.p_2;

import t2.r_2;

import y1.q_2;

/**
 * A flow whose collection runs the stored block with the collector scope and continuation.
 */
class BlockFlow<T> extends v2.a_2<T> {
    private final p_2<r_2<? super T>, b2.d_2<? super q_2>, Object> block;

    public BlockFlow(p_2<? super r_2<? super T>, ? super b2.d_2<? super q_2>, ? extends Object> block, b2.g_2 context, int capacity, t2.a_2 bufferOverflow) {
        super(context, capacity, bufferOverflow);
        // Unchecked cast that narrows the wildcard types to the exact types d passes in.
        this.block = (p_2<r_2<? super T>, b2.d_2<? super q_2>, Object>)block;
    }

    @Override
    protected Object d(r_2<? super T> scope, b2.d_2<? super q_2> continuation) {
        Object result = this.block.h(scope, continuation);
        // If the block returns the sentinel from c2.b_2.c(), that sentinel is passed through
        // unchanged. Any other result becomes q_2.a.
        return result == c2.b_2.c() ? result : q_2.a;
    }

    @Override
    public String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
}
