package rpc;

/**
 * An XML-RPC call that failed. A transport or parse failure is carried as the cause.
 */
public class XmlRpcException extends Exception {
    public XmlRpcException(String message) {
        super(message);
    }

    public XmlRpcException(Throwable cause) {
        super(cause);
    }
}
