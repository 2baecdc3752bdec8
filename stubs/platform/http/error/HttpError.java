/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.error;

/**
 * A failed request. A handler that has dealt with it marks it handled.
 */
public class HttpError extends Exception {

    private boolean handled;

    public HttpError(String message, Throwable cause) {
        super(message, cause);
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
