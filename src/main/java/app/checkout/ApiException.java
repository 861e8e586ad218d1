/*
 * Checked exception carrying an integer code and its own message field, which the overridden
 * getMessage returns.
 */
package app.checkout;

public class ApiException extends Exception {
    protected int code;
    protected String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
