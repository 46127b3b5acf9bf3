/*
 * Receives every activity result with request code, result code and data.
 */
package zalridex.router.delegate;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
