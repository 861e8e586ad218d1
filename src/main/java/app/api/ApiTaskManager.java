/*
 * Keeps a list of ApiCallTask objects and starts, cancels, counts and resumes them. execute checks
 * login state and a per-request running limit before it creates a task and adds it to the list.
 * Tasks stay in the list after they finish until removeFinished drops them, which skips tasks
 * flagged for resume whose request is secure. Whether a task is active is read from its AsyncTask
 * status. resume starts a fresh task for the stored request and then clears the old task's flag.
 */
package app.api;

import android.os.AsyncTask;

import app.checkout.AppState;

import java.util.Iterator;
import java.util.LinkedList;

public class ApiTaskManager {
    /**
     * All tasks started through execute, in start order; finished ones remain until removeFinished
     * runs.
     */
    protected LinkedList<ApiCallTask> tasks;

    public ApiTaskManager()
    {
        super();
        tasks = new LinkedList<ApiCallTask>();

    }

    /**
     * Cancels every active task and flags each one for resume.
     */
    public int cancelAll()
    {
        return cancelAllTasks(true);
    }

    /**
     * Only an active task whose cancel succeeds gets the resume flag; the return value says
     * whether it was cancelled.
     */
    public boolean cancelTask(ApiCallTask task, boolean resume)
    {
        if (isActive(task) && task.cancel(true)) {
            task.setResume(resume);
            return true;
        }
        return false;
    }

    public int cancelAllTasks(boolean resume)
    {
        int cancelled = 0;

        Iterator<ApiCallTask> ite = tasks.iterator();
        while (ite.hasNext()) {
            if (cancelTask(ite.next(), resume)) cancelled++;
        }

        return cancelled;
    }

    /**
     * Keeps finished tasks that have resume set and a secure request, so getResumable can still
     * find them.
     */
    public int removeFinished()
    {
        int removed = 0;

        LinkedList<ApiCallTask> removals = new LinkedList<ApiCallTask>();
        for(ApiCallTask task : tasks) {
            if (!isActive(task)) {
                if (!task.isResume() || !task.getFunction().isSecure()) {
                    removals.add(task);
                }
            }
        }

        // Removals are collected first and removed after the loop, because removing from tasks
        // inside its for-each loop would throw ConcurrentModificationException.
        Iterator<ApiCallTask> rite = removals.iterator();
        while(rite.hasNext()) {
            if (tasks.remove(rite.next())) removed++;
        }

        return removed;
    }

    /**
     * Throws ApiFault for a null request, for a user who is not logged in when worksWithoutLogin() is
     * false, and for a request already at its running limit. The task is added to the list before
     * it starts.
     */
    public ApiCallTask execute(ApiRequest function, LinkedList<ApiCallback> listeners) throws ApiFault {
        if (function == null) {
            throw new ApiFault(3000, "Error: Could not execute function. Reason: function is null.");
        }
        if (!function.worksWithoutLogin() && !AppState.instance.getCustomerData().isLoggedIn()) {
            throw new ApiFault(3001, "Error: Could not execute function '" + function + "'. Reason: not logged in.");
        }
        if (this.isLimitReached(function)) {
            throw new ApiFault(3002, "Error: Could not execute function '" + function + "'. Reason: maximum count of running tasks with this function reached.");
        }
        ApiCallTask task = new ApiCallTask(function, listeners);
        // The task is added before it starts, so countRunning sees it as active from the moment it
        // runs.
        this.tasks.add(task);
        task.execute();
        return task;
    }

    public ApiCallTask executeWithListener(ApiRequest function, ApiCallback listener) throws ApiFault {
        LinkedList<ApiCallback> listeners = new LinkedList<ApiCallback>();
        listeners.add(listener);
        return this.execute(function, listeners);
    }

    /**
     * Starts a new task for the same request rather than reusing the given task, since an
     * AsyncTask can only be executed once.
     */
    public ApiCallTask restart(ApiCallTask task, LinkedList<ApiCallback> listeners) throws ApiFault {
        return this.execute(task.getFunction(), listeners);
    }

    /**
     * Matches tasks by equals on the request.
     */
    public LinkedList<ApiCallTask> getTasks(ApiRequest function) {
        LinkedList<ApiCallTask> matching = new LinkedList<ApiCallTask>();
        for(ApiCallTask task : this.tasks) {
            if (task.getFunction().equals(function)) {
                matching.add(task);
            }
        }

        return matching;
    }

    public boolean hasRunning()
    {
        for (ApiCallTask task : this.tasks) {
            if (this.isActive(task)) return true;
        }
        return false;
    }

    public boolean isRunning(ApiRequest function) {
        return (this.countRunning(function) > 0);
    }

    /**
     * A cancelled task counts as inactive even before its background work stops; PENDING and
     * RUNNING count as active.
     */
    public boolean isActive(ApiCallTask task) {
        if (task == null) return false;
        if (task.isCancelled()) return false;
        if (task.getStatus().equals(AsyncTask.Status.FINISHED)) return false;
        if (task.getStatus().equals(AsyncTask.Status.RUNNING)) return true;
        if (task.getStatus().equals(AsyncTask.Status.PENDING)) return true;
        return false;
    }

    public int countRunning(ApiRequest function) {

        int       runningCount = 0;

        // Get all tasks with an active status
        for (ApiCallTask task : this.getTasks(function)) {
            if (this.isActive(task)) {
                runningCount++;
            }
        }

        return runningCount;
    }

    /**
     * Compares the active count for equal requests with the request's getVersion(). The request
     * classes shown return 1, so a second equal request is refused while one is pending or
     * running.
     */
    public boolean isLimitReached(ApiRequest function) {
        return (this.countRunning(function) >= function.getVersion());
    }

    /**
     * A task can be resumed only when it is inactive, flagged for resume and its request is
     * secure.
     */
    public boolean isResumable(ApiCallTask task) {
        return (!this.isActive(task) && task.isResume() && task.getFunction().isSecure());
    }

    /**
     * The flag is cleared after restarting, so the old task is not resumed twice; if restart
     * throws ApiFault, the flag stays set.
     */
    public boolean resume(ApiCallTask task, LinkedList<ApiCallback> listeners) throws ApiFault {
        if (this.isResumable(task)) {
            this.restart(task, listeners);
            task.setResume(false);
            return true;
        }
        return false;
    }

    public int resumeAll(LinkedList<ApiCallback> listeners) throws ApiFault
    {
        int resumed = 0;

        Iterator<ApiCallTask> ite = getResumable().iterator();
        while (ite.hasNext()) {
            if (this.resume(ite.next(), listeners)) resumed++;
        }

        return resumed;
    }

    public int resumeAllWithListener(ApiCallback listener) throws ApiFault
    {
        LinkedList<ApiCallback> listeners = new LinkedList<ApiCallback>();
        listeners.add(listener);
        return resumeAll(listeners);
    }

    public LinkedList<ApiCallTask> getResumable() {
        return getResumable(null);
    }

    /**
     * A null function selects all tasks; otherwise tasks are matched by request name, unlike
     * getTasks, which uses equals.
     */
    public LinkedList<ApiCallTask> getResumable(ApiRequest function) {
        LinkedList<ApiCallTask> resumable = new LinkedList<ApiCallTask>();
        for(ApiCallTask task : this.tasks) {
            if (function == null || function.getName().equals(task.getFunction().getName())) {
                if (this.isResumable(task)) {
                    resumable.add(task);
                }
            }
        }

        return resumable;
    }

    /**
     * Example: "ApiTaskManager@123[{fun=a, state=RUNNING, resume=false},{fun=b, state=FINISHED,
     * resume=true}]", with a comma only between entries.
     */
    public String toString() {
        String s = this.getClass().getSimpleName() + "@" + this.hashCode();
        s += "[";
        int i = 0;
        for (ApiCallTask task : tasks) {
            s += "{";
            s += "fun=" + task.function.getName();
            s += ", ";
            s += "state=" + task.getStatus();
            s += ", ";
            s += "resume=" + task.resume;
            s += "}";
            if (i < tasks.size()-1) {
                s += ",";
            }
            i++;
        }
        s += "]";
        return s;
    }
}
