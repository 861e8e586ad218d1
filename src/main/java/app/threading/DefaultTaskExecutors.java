/*
 * Supplies the app's executors: one that posts work to the Android main thread, a serial executor
 * that runs tasks one after another on the given parent executor, and a coroutine dispatcher built
 * on that same serial executor. Coroutines on the dispatcher and executeOnTaskThread work
 * therefore share one queue and run one at a time.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Default implementation of {@link TaskExecutors}.
 */
public class DefaultTaskExecutors implements TaskExecutors {

  final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Posting to the main looper's handler runs the command later on the main thread, even when
   * called from that thread.
   */
  private final Executor mainThreadExecutor = command -> mainHandler.post(command);

  private final SerialExecutor serialExecutor;

  private final CoroutineDispatcher dispatcher;

  public DefaultTaskExecutors(Executor parent) {
    this.serialExecutor = new SerialExecutorImpl(parent);

    this.dispatcher = ExecutorsKt.from(this.serialExecutor);
  }

  @Override
  public Executor getMainThreadExecutor() {
    return mainThreadExecutor;
  }


  @Override
  public void executeOnTaskThread(Runnable runnable) {
    // as the default of work-runtime's TaskExecutor.executeOnTaskThread: the serial executor runs it
    getSerialExecutor().execute(runnable);
  }

  @Override
  public CoroutineDispatcher getDispatcher() {
    return dispatcher;
  }

  @Override
  public SerialExecutor getSerialExecutor() {
    return serialExecutor;
  }
}
