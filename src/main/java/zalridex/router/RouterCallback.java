/*
 * Receives a failed routing request together with its error code.
 */
package zalridex.router;

public interface RouterCallback {
    void onFailed(String errorCode, Router request);
}
