/*
 * An executor that can also tell whether the caller runs on its serial thread.
 */
package app.threading;

import java.util.concurrent.Executor;

public interface ThreadCheckExecutor extends Executor {
  boolean isOnSerialThread();
}
