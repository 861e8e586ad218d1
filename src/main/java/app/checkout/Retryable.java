/*
 * A single-method interface that lets an object report whether another attempt is allowed.
 */
package app.checkout;

public interface Retryable {
    boolean canRetry();
}
