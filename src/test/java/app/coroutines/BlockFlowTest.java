/*
 * Checks that a BlockFlow built from a block that sends values through its scope emits those
 * values in send order when it is collected.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;

public class BlockFlowTest {
    @Test
    public void collectsWhatTheBlockSends() throws InterruptedException {
        // the buffer has room for both, so neither send suspends
        BlockFlow<String> flow = new BlockFlow<String>((scope, cont) -> {
            scope.send("a", cont);
            return scope.send("b", cont);
        }, EmptyCoroutineContext.INSTANCE, Channel.BUFFERED, BufferOverflow.SUSPEND);
        List<String> collected = new ArrayList<>();
        // runBlocking holds the test thread until toList has drained the flow, so collected is
        // complete before the assertion runs.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> FlowKt.toList(flow, collected, cont));
        assertEquals(Arrays.asList("a", "b"), collected);
    }
}
