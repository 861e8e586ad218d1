package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import executors.SerialExecutor;

import dispatch.Retryable;
import dispatch.RetryableFactory;

/**
 * Default implementation of {@link TaskExecutors}.
 */
public class DefaultTaskExecutors implements TaskExecutors {

  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread builds this
   * object.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Always posts instead of running inline, so a command submitted from the main thread still runs
   * later.
   */
  private final Executor mainThreadExecutor = command -> mainHandler.post(command);

  private final SerialExecutor serialExecutor;

  private final Retryable dispatcher;

  public DefaultTaskExecutors(Executor parent) {
    this.serialExecutor = new SerialExecutor(parent);

    // Built on the serial executor, so dispatched work shares that one serial queue.
    this.dispatcher = RetryableFactory.create(this.serialExecutor);
  }

  @Override
  public Executor getMainThreadExecutor() {
    return mainThreadExecutor;
  }


  @Override
  public void executeOnMainThread(Runnable runnable) {
    ExecutorUtils.postToMainThread(this, runnable);
  }

  @Override
  public Retryable getDispatcher() {
    return dispatcher;
  }

  @Override
  public SerialExecutor getSerialExecutor() {
    return serialExecutor;
  }
}
