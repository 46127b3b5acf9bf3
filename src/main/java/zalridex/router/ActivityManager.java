/*
 * Tracks resumed activities so the router can reach the one in front and the app learns when none
 * is left or when it crashes. Activities join a set of hash codes on resume and leave it on
 * destroy, or already on pause when finishing; an empty set queues a 5-second delayed exit message
 * that any resume cancels. The singleton's constructor also installs a crash handler that calls
 * the same exit listener.
 */
package zalridex.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArraySet;

import java.util.Set;

/**
 * 记录Activity状态，以此来进行一些操作
 *
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private final int MESSAGE_EMPTY_ACTIVITY = 1;
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchExit();
            return true;
        }
    });

    private Set<Integer> mRunningActivitySet = new ArraySet<>();
    private OnAppExitListener mExitListener;
    private static ActivityManager sActivityManager;
    private Callback mActivityCallback;

    /**
     * Set on resume and cleared on pause, so it is null between one activity's pause and the next
     * one's resume.
     */
    private Activity mShowingActivity;

    public interface Callback {
        void onActivityResumed(Activity activity);
    }

    private ActivityManager() {
        // new CrashHandler() is built first and keeps the old default handler; only then is it
        // installed in its place.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    public static ActivityManager getInstance() {
        if (sActivityManager == null) {
            sActivityManager = new ActivityManager();
        }
        return sActivityManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }


    @Override
    public void onActivityResumed(Activity activity) {
        // An activity came back within the countdown, so the pending exit is dropped.
        mHandler.removeMessages(MESSAGE_EMPTY_ACTIVITY);
        mRunningActivitySet.add(activity.hashCode());
        mShowingActivity = activity;

        if (mActivityCallback != null) {
            mActivityCallback.onActivityResumed(activity);
            // One-shot: cleared after its first call.
            mActivityCallback = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mShowingActivity = null;

        // A finishing activity leaves the set at pause so the countdown starts early; its later
        // onActivityDestroyed removes nothing and finds the countdown already queued.
        if (activity.isFinishing()) {
            destroy(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        destroy(activity);
    }

    private void dispatchExit() {
        if (mExitListener != null) {
            mExitListener.onExitApp();
        }
    }

    private void destroy(Activity activity) {
        mRunningActivitySet.remove(activity.hashCode());

        // A countdown already queued (from a finishing activity's pause) is not queued twice.
        if (mRunningActivitySet.isEmpty() && !mHandler.hasMessages(MESSAGE_EMPTY_ACTIVITY)) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_EMPTY_ACTIVITY, 5 * 1000);
        }
    }

    public void setCallback(Callback callback) {
        if (mShowingActivity != null) {
            // When an activity is showing the callback runs at once and is not stored; otherwise
            // it replaces any pending one.
            callback.onActivityResumed(mShowingActivity);
        } else {
            this.mActivityCallback = callback;
        }
    }

    public Activity getShowingActivity() {
        return mShowingActivity;
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler mHandler;

        public CrashHandler() {
            mHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            sActivityManager.dispatchExit();

            // Hands the exception on to the handler that was the default before, so normal crash
            // handling still follows.
            mHandler.uncaughtException(t, e);
        }
    }

    public static void setListener(OnAppExitListener listener) {
        // Writes into the static instance, so getInstance must have run first, as
        // RouteManger.setup does.
        sActivityManager.mExitListener = listener;
    }
}
