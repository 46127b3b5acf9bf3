/*
 * Starts an Intent for a result and reports it through cb.
 */
package zalridex.router.delegate;

import android.content.Intent;
import android.os.Bundle;

public interface IRequestDelegate {
    void route(Intent intent, int requestCode, Bundle options, Object cb);
}
