package app.checkout;

import android.os.AsyncTask;

import tasks.CheckTask;
import tasks.LookupTask;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps submitted tasks and allows at most one LookupTask and one CheckTask at a time. The
 * activity the tasks report to is typed by the two callbacks it implements (the screens' base
 * activity does).
 */
public class TaskManager {
    protected LinkedList<AsyncTask> tasks = new LinkedList<>();

    /**
     * Cancels all running tasks and adds those to the cancelList
     * which can be restarted later.
     *
     * @return the number of cancelled tasks
     */
    public int cancelAll() {
        // Clearing first means only tasks cancelled by this call are recorded. Cancelled tasks
        // remain in the tasks list.
        cancelled.clear();
        for(AsyncTask task : tasks) {
            if(!task.isCancelled() && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
                cancelled.add(task);
            }
        }

        return cancelled.size();
    }

    public boolean cancelCheck() {
        if (isCheckRunning()) {
            AsyncTask task = findCheckTask();
            task.cancel(true);

            // remove the check task from the list
            return tasks.remove(task);
        } else {
            return false;
        }

    }

    public void removeFinished() {
        AsyncTask task;
        for(int i = 0; i < tasks.size(); i ++) {
            task = tasks.get(i);
            // Pending tasks are kept. Only finished or cancelled ones are dropped.
            if(task.getStatus() == AsyncTask.Status.FINISHED
                    || task.isCancelled()) {
                tasks.remove(tasks.get(i));
                // Steps back because the removal shifts later elements left.
                i--;
            }
        }
    }

    protected LinkedList<AsyncTask> cancelled = new LinkedList<>();

    /**
     * Restarts all cancelled tasks
     *
     * @return the number of tasks restarted
     */
    public <A extends MapCallback & ResultCallback> int restartCancelled(A activity) {
        // cancelled is left unchanged here, and clearCancelled empties it.
        int restartedTasks = 0;
        AsyncTask task;
        AsyncTask restarted;
        Iterator<AsyncTask> it = cancelled.iterator();
        while(it.hasNext()) {
            task = it.next();
            if(task instanceof Retryable) {
                if(((Retryable)task).canRetry()) {
                    if(task instanceof CheckTask) {
                        // A new task is built from the old one, because a task cannot be executed
                        // twice.
                        restarted = submitCheck(new CheckTask(activity,
                                (CheckTask)task));
                        // A submit call returns null when a check is running, and such a task is
                        // not counted.
                        if(restarted != null) {
                            ((CheckTask) restarted).execute();
                            restartedTasks ++;
                        }
                    }
                    if(task instanceof LookupTask) {
                        restarted = submitLookup(new LookupTask(activity,
                                (LookupTask)task));
                        if(restarted != null) {
                            ((LookupTask) restarted).execute();
                            restartedTasks ++;
                        }
                    }
                }
            }
        }

        return restartedTasks;
    }

    /**
     * Searches for an existing lookup task among all
     * started/running tasks.
     *
     * @return the instance of LookupTask or null if not found
     */
    public LookupTask findLookupTask() {
        for(AsyncTask task : tasks) {
            if(task instanceof LookupTask) {
                return (LookupTask)task;
            }
        }

        return null;
    }

    /**
     * Searches for an existing check task among all
     * started/running tasks.
     *
     * @return the instance of CheckTask or null if not found
     */
    public CheckTask findCheckTask() {
        for (AsyncTask task : tasks) {
            if (task instanceof CheckTask) {
                return (CheckTask) task;
            }
        }

        return null;
    }

    /**
     * Checks whether a lookup is currently running
     * or has been started, but not finished.
     *
     * @return Whether a lookup task is in progress.
     */
    public boolean isLookupRunning() {
        AsyncTask task = findLookupTask();
        // Only the RUNNING status counts. A submitted but not yet executed task counts as not
        // running and can be replaced.
        return task != null && !task.isCancelled() && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * Checks whether a check task is currently running
     * or has been started, but not finished.
     *
     * @return Whether a check task is in progress.
     */
    public boolean isCheckRunning() {
        AsyncTask task = findCheckTask();
        return task != null && !task.isCancelled() && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * ==========================================================================
     * Facilitated task manipulation
     * ==========================================================================
     */

    public void clearCancelled() {
        cancelled.clear();
    }

    public LookupTask startLookup(MapCallback activity) {
        // avoid starting the same task again when it's running
        if (isLookupRunning()) return null;

        // The task is registered but not executed. The caller must call execute().
        return submitLookup(new LookupTask(activity));
    }

    public LookupTask submitLookup(LookupTask lookup) {
        // if there is a check running, no lookup is submitted
        if (isCheckRunning()) return null;

        // if an old lookup task exists, remove it from the list
        // to allow submission of this new one
        LookupTask task = findLookupTask();
        if (task != null) {
            tasks.remove(task);
        }

        tasks.add(lookup);

        return lookup;
    }

    public CheckTask startCheck(ResultCallback activity, String domainName, String cartKey) {
        if (isCheckRunning()) return null;

        return submitCheck(new CheckTask(activity, domainName, cartKey));
    }

    /**
     * Hands every kept task to the given activity, so their results reach the screen now in
     * front.
     */
    public <A extends MapCallback & ResultCallback> void setListener(A activity) {
        for (AsyncTask task : tasks) {
            if (task instanceof CheckTask) ((CheckTask) task).setListener(activity);
            if (task instanceof LookupTask) ((LookupTask) task).setListener(activity);
        }
    }

    public CheckTask submitCheck(CheckTask check) {
        // avoid starting the same task again when it's running
        if (isCheckRunning()) return null;

        // if an old check task exists, remove it from the list
        // to allow submission of this new one
        CheckTask task = findCheckTask();
        if (task != null) {
            tasks.remove(task);
        }

        tasks.add(check);
        return check;
    }
}
