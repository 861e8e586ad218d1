package rpc;

/**
 * A <fault> the server answered with. It has no cause, so callers tell it apart from transport
 * failures.
 */
public class ServerException extends XmlRpcException {
    private final int code;
    private final String faultString;

    public ServerException(int code, String faultString) {
        super(faultString);
        this.code = code;
        this.faultString = faultString;
    }

    public int getCode() {
        return code;
    }

    public String getFaultString() {
        return faultString;
    }
}
