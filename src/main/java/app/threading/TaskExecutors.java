package app.threading;

import java.util.concurrent.Executor;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Groups the executors work is handed to: the main thread, one serial executor, and a coroutine
 * dispatcher.
 */
public interface TaskExecutors {
  Executor getMainThreadExecutor();

  SerialExecutor getSerialExecutor();

  void executeOnTaskThread(Runnable runnable);

  CoroutineDispatcher getDispatcher();
}
