/*
 * Pairs starting a routed intent with finishing the page the route began from.
 */
package zalridex.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a routed intent from wherever the route began, and finishes that page when asked.
 */
public interface IRouteDelegate {
    void route(Intent intent, Bundle options, int requestCode);

    void finish(FinishOptions options);
}
