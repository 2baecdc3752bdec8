/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.handler;

import platform.http.callback.RequestCallback;

/**
 * Handler of a request whose reply data is not read: onSuccess() when the code is 0.
 */
public abstract class SimpleResponseHandler extends RequestCallback {
}
