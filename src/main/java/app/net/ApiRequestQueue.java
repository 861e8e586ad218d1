/*
 * Keeps a list of API requests with lookups by exact class, tag, finished state and loading state.
 * It can also add or remove one listener on every request. Filter methods return new queues that
 * share the same request objects.
 */
package app.net;

import java.util.Iterator;
import java.util.LinkedList;

public class ApiRequestQueue extends LinkedList<ApiRequest>
{
    public void addListenerToAll(RequestListener listener)
    {
        for (Iterator<ApiRequest> iter = iterator(); iter.hasNext();) {
            iter.next().addListener(listener);
        }
    }
    /**
     * Classes are compared by Class.toString(), so only the exact class matches and subclasses do
     * not.
     */
    public void removeByClass(Class<?> targetClass)
    {
        // The queue is copied first so that removing from it does not break the iteration.
        LinkedList copy = new LinkedList();

        // copy first, then remove from this queue

        for (Iterator<ApiRequest> iter = iterator(); iter.hasNext();) {
            copy.add(iter.next());
        }

        for (Iterator<ApiRequest> iter = copy.iterator(); iter.hasNext();) {
            ApiRequest apiRequest = iter.next();
            if (apiRequest.getClass().toString().equals(targetClass.toString())) {
                // remove(Object) uses equals. ApiRequest is a LinkedHashMap, so equals compares
                // parameter entries, and the first request with the same parameters is removed,
                // which may be a different instance.
                remove(apiRequest);
            }
        }
    }
    public void removeByTag(String tag)
    {
        LinkedList copy = new LinkedList();

        // copy first, then remove from this queue

        for (Iterator<ApiRequest> iter = iterator(); iter.hasNext();) {
            copy.add(iter.next());
        }

        for (Iterator<ApiRequest> iter = copy.iterator(); iter.hasNext();) {
            ApiRequest apiRequest = iter.next();
            // Requests with a null tag never match, even when tag is null.
            if (apiRequest.getTag() != null && apiRequest.getTag().equals(tag)) {
                remove(apiRequest);
            }
        }
    }
    public boolean hasClass(Class<?> targetClass)
    {
        for (Iterator<ApiRequest> iter = iterator(); iter.hasNext();) {
            if (iter.next().getClass().toString().equals(targetClass.toString())) {
                return true;
            }
        }
        return false;
    }
    public boolean hasTag(String tag)
    {
        for (ApiRequest apiRequest : this) {
            if ((apiRequest.getTag() != null) && (apiRequest.getTag().equals(tag))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Keeps requests that are finished and of exactly class cls.
     */
    public ApiRequestQueue getFinishedByClass(Class<?> cls)
    {
        ApiRequestQueue queue = new ApiRequestQueue();

        for (ApiRequest object : this) {
            if (object.isFinished() && object.getClass().toString().equals(cls.toString())) {
                queue.add(object);
            }
        }
        return queue;
    }
    public ApiRequestQueue getUnfinished()
    {
        ApiRequestQueue queue = new ApiRequestQueue();

        for (ApiRequest object : this) {
            if (!object.isFinished()) {
                queue.add(object);
            }
        }
        return queue;
    }
    public ApiRequestQueue getUnfinishedByClass(Class<?> cls)
    {
        ApiRequestQueue queue = new ApiRequestQueue();

        for (ApiRequest object : this) {
            if (!object.isFinished() && object.getClass().toString().equals(cls.toString())) {
                queue.add(object);
            }
        }
        return queue;
    }
    public ApiRequestQueue getUnfinishedByTag(String tag)
    {
        ApiRequestQueue newQueue = new ApiRequestQueue();

        for (ApiRequest apiRequest : this) {
            // A request must be unfinished and carry exactly this tag.
            if (!apiRequest.isFinished() && apiRequest.getTag() != null && tag.equals(apiRequest.getTag())) {
                newQueue.add(apiRequest);
            }
        }

        return newQueue;
    }
    /**
     * Only the loading flag is checked, so finished state plays no part.
     */
    public ApiRequestQueue getLoading()
    {
        ApiRequestQueue loading = new ApiRequestQueue();

        Iterator<ApiRequest> iter = iterator();

        while (iter.hasNext())
        {
            ApiRequest request = iter.next();

            if (!request.isLoading()) {
                continue;
            }
            loading.add(request);
        }
        return loading;
    }
    public ApiRequestQueue getLoadingByClass(Class<?> paramClass)
    {
        ApiRequestQueue apiRequestQueue = new ApiRequestQueue();
        ApiRequest apiRequest;

        for (Iterator<ApiRequest> iter = iterator(); iter.hasNext(); ) {
            apiRequest = iter.next();
            // A request is skipped unless it is loading and of exactly this class.
            if ((!apiRequest.isLoading()) || (!apiRequest.getClass().toString().equals(paramClass.toString()))) {
                continue;
            }
            apiRequestQueue.add(apiRequest);
        }

        return apiRequestQueue;
    }
    public void removeListenerFromAll(RequestListener listener)
    {
        for (Iterator<ApiRequest> iter = iterator(); iter.hasNext();) {
            iter.next().removeListener(listener);
        }
    }
    @Override
    public String toString()
    {
        // Example: two requests give ApiRequestQueue[A(x=1), B(y=2)], and an empty queue gives
        // ApiRequestQueue[].
        String string = getClass().getSimpleName() + "[";

        ApiRequest object;

        for (int i = 0; i < size(); i++) {

            object = get(i);

            string += object.toString();

            if (i < size() - 1) {
                string += ", ";
            }
        }

        return string + "]";
    }
}
