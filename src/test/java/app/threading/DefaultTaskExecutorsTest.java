/*
 * Checks DefaultTaskExecutors with a pool of two threads. Work given to executeOnTaskThread and to
 * its coroutine dispatcher runs off the test thread, one job after another in submission order.
 * The main-thread executor posts its work to the main Looper instead of running it inline.
 */
package app.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultTaskExecutorsTest {
    @Test
    public void runsWorkOnItsSerialExecutorAndOnTheMainThread() throws InterruptedException {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        DefaultTaskExecutors executors = new DefaultTaskExecutors(pool);
        List<String> ran = new CopyOnWriteArrayList<>();
        // Counts down once for each task-thread job and once for the dispatched block.
        CountDownLatch done = new CountDownLatch(3);
        Thread main = Thread.currentThread();
        for (String name : Arrays.asList("1", "2")) {
            executors.executeOnTaskThread(() -> {
                // A job that ran on the test thread would be recorded with "@main", and the order
                // check would then fail.
                ran.add(name + (Thread.currentThread() == main ? "@main" : ""));
                done.countDown();
            });
        }
        executors.getDispatcher().dispatch(EmptyCoroutineContext.INSTANCE, () -> { ran.add("3"); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("1", "2", "3"), ran);

        boolean[] onMain = {false};
        executors.getMainThreadExecutor().execute(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
        // execute has only queued the work; idling the main Looper runs it, and the check inside
        // then sees the main Looper.
        assertFalse(onMain[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain[0]);
        pool.shutdown();
    }
}
