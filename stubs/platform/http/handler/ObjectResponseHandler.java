/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.handler;

/**
 * Handler of a request whose reply data is parsed into T (see DataHandler).
 */
public abstract class ObjectResponseHandler<T> extends DataHandler<T> {
}
