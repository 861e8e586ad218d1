package rpc;

/**
 * An XML-RPC call that failed. A transport or parse failure is carried as the cause.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
