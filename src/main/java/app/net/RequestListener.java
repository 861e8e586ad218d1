/*
 * Callback pair for the start and end of an ApiRequest.
 */
package app.net;

public interface RequestListener
{
    void onRequestStart(ApiRequest request);
    void onRequestEnd(ApiRequest request);
}
