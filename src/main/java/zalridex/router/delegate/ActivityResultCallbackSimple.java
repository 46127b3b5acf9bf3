/*
 * Receives only result data; the shown delegates call it for RESULT_OK.
 */
package zalridex.router.delegate;

import android.content.Intent;

public interface ActivityResultCallbackSimple {
    void onActivityResultOk(Intent data);
}
