package app.network;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

import com.android.volley.Request;

/**
 * Transport that executes a Request and hands back the raw HttpResponse; callers must handle
 * IOException.
 */
public interface HttpStack extends com.android.volley.toolbox.HttpStack {
    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request the request to perform
     * @param additionalHeaders additional headers to be sent together with the request
     * @return the HTTP response
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException;

}
