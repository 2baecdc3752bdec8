/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.handler;

import java.lang.reflect.Type;

import platform.http.HttpHandler;

/**
 * Handler of a request whose reply data is parsed into T, the type argument that the handler's
 * (anonymous) subclass gives; onSuccess gets null when the reply has no data.
 */
public abstract class DataHandler<T> extends HttpHandler {

    public abstract void onSuccess(T data);

    @Override
    protected Type dataType() {
        return typeArgument();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliver(Object data) {
        onSuccess((T) data);
    }
}
