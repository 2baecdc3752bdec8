/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.error;

import java.io.IOException;

/**
 * A request that got no reply: no connection, a timeout or a broken read.
 */
public class NetworkError extends HttpError {

    public NetworkError(IOException cause) {
        super("网络连接失败，请稍后重试", cause);
    }
}
