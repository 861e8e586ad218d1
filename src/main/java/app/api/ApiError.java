/*
 * Error placed in result maps, holding an ApiCallTask error code and message.
 */
package app.api;

import app.checkout.ApiException;

public class ApiError extends ApiException {
    public ApiError(int code, String message) {
        super(code, message);
    }
}
