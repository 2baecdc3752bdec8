/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import platform.http.error.HttpError;
import platform.http.error.NetworkError;
import platform.http.error.ServerError;

/**
 * Base of the reply handlers. On the main thread a reply goes to onSuccess (through deliver), a
 * failure to onServerError or onNetworkError (both default to onFailure); onFinish comes last.
 */
public abstract class HttpHandler {

    /** The type the reply's data is parsed into, or null when the data is not read. */
    protected Type dataType() {
        return null;
    }

    /** Hands the parsed data (null when the reply has none) to the handler's onSuccess. */
    protected abstract void deliver(Object data);

    protected void onServerError(ServerError error) {
        onFailure(error);
    }

    protected void onNetworkError(NetworkError error) {
        onFailure(error);
    }

    protected void onFailure(HttpError error) {
        Log.w("http", error.getMessage(), error);
    }

    public void onFinish() {
    }

    /** The type argument that the handler's own class (e.g. an anonymous subclass) gives its base. */
    protected Type typeArgument() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (!(arg instanceof TypeVariable)) {
                    return arg;
                }
            }
        }
        return null;
    }
}
