package app.xmlrpc;

/**
 * An object that is sent as the value it wraps.
 */
public interface ValueWrapper {
    Object getValue();
}
