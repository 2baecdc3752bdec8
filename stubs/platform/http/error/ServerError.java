/* Small replacement for the app's HTTP layer platform.http (not served anywhere), written from its callers. */
package platform.http.error;

/**
 * A reply whose code is not 0; the message is the reply's msg.
 */
public class ServerError extends HttpError {

    public final int code;

    public ServerError(int code, String msg) {
        super(msg, null);
        this.code = code;
    }
}
