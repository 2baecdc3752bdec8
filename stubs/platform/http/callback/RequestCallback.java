/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.callback;

import platform.http.HttpHandler;

/**
 * Handler of a request whose reply data is not read: onSuccess() when the code is 0.
 */
public abstract class RequestCallback extends HttpHandler {

    public abstract void onSuccess();

    @Override
    protected final void deliver(Object data) {
        onSuccess();
    }
}
