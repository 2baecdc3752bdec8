/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.callback;

import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;
import java.util.ArrayList;

import platform.http.HttpHandler;

/**
 * Handler of a request whose reply data is a list of T, T being the type argument that the
 * handler's (anonymous) subclass gives; a reply without data gives an empty list.
 */
public abstract class ResponseCallback<T> extends HttpHandler {

    public abstract void onSuccess(ArrayList<T> list);

    @Override
    protected Type dataType() {
        return new TypeReference<ArrayList<T>>(typeArgument()) {
        }.getType();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliver(Object data) {
        onSuccess(data == null ? new ArrayList<T>() : (ArrayList<T>) data);
    }
}
