/*
 * Immutable value that tells a route delegate how to finish the current page. The public
 * constructors allow only two shapes, a plain or transition finish with no result, or a result
 * forward without a transition, so forward and transition are never both true.
 */
package zalridex.base;

import android.content.Intent;

/**
 * How the current page finishes after a route: plainly, with a transition, or forwarding a result.
 */
public class FinishOptions {
    private final boolean transition;
    private final boolean forward;
    private final int code;
    private final Intent data;

    /**
     * Finishes without setting a result, with a transition or plainly.
     */
    public FinishOptions(boolean transition) {
        // Code 0 and null data are only fillers here: with forward false, a delegate has no result
        // to set.
        this(transition, false, 0, null);
    }

    /**
     * Sets the result code and data, then finishes plainly.
     */
    public FinishOptions(int code, Intent data) {
        this(false, true, code, data);
    }

    private FinishOptions(boolean transition, boolean forward, int code, Intent data) {
        this.transition = transition;
        this.forward = forward;
        this.code = code;
        this.data = data;
    }

    public boolean isTransition() {
        return transition;
    }

    public boolean isForward() {
        return forward;
    }

    public int getCode() {
        return code;
    }

    public Intent getData() {
        return data;
    }
}
