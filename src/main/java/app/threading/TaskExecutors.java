package app.threading;

import java.util.concurrent.Executor;

import dispatch.Retryable;

/**
 * Groups the executors work is handed to: the main thread, one serial executor, and a retrying
 * dispatcher.
 */
public interface TaskExecutors {
  Executor getMainThreadExecutor();

  ThreadCheckExecutor getSerialExecutor();

  void executeOnMainThread(Runnable runnable);

  Retryable getDispatcher();
}
