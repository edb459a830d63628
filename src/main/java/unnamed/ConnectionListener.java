/*
 * Declares six callbacks, each taking a ConnectionEvent, for connection open and close, session
 * start and end, and sent requests and received responses.
 */
package unnamed;

public abstract interface ConnectionListener extends BaseConnectionListener{

    void onConnectionOpened(ConnectionEvent event);
    void onConnectionClosed(ConnectionEvent event);
    void onSessionStarted(ConnectionEvent event);
    void onSessionEnded(ConnectionEvent event);
    void onRequestSent(ConnectionEvent event);
    void onResponseReceived(ConnectionEvent event);

}
