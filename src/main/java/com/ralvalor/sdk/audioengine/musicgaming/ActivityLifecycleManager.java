/*
 * Reports when the app as a whole becomes visible or hidden by counting started activities through
 * application lifecycle callbacks. Each start cancels any pending hidden notice and, when the
 * count goes from 0 to 1, calls onActivityVisible; each stop lowers the count and, once it is 0,
 * schedules onNoActivityVisible two seconds later on the Handler. Notices run on the thread that
 * created the manager, and nothing is reported until register has been called.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ActivityLifecycleManager {

    /**
     * The grace period lets a switch between activities, where one stops shortly before or after
     * another starts, pass without a hidden notice.
     */
    private static final long DELAY_BEFORE_PAUSE = TimeUnit.SECONDS.toMillis(2);
    private final Handler handler;
    private final Runnable runnable;
    private final Application.ActivityLifecycleCallbacks callbacks;
    private final ActivityLifecycleCallbacksListener listener;
    private final Application application;
    /**
     * Holds only activities whose start was seen, so a stop can tell whether it should lower the
     * count.
     */
    private final Set<Activity> countedActivities = new HashSet<>();
    private int aliveActivityCounter;

    public ActivityLifecycleManager(Context context,ActivityLifecycleCallbacksListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        this.application = (Application) context.getApplicationContext();
        this.listener = listener;
        this.handler = new Handler();
        this.runnable = createRunnable();
        this.callbacks = createCallbacks();
        // Only starts heard from here on are counted. An activity already started when this manager
        // is created is not, and its stop leaves the count as it is.
        this.aliveActivityCounter = 0;
    }

    public void register() {
        // Removing first means calling register twice still leaves a single registration, so each
        // event is not counted twice.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(callbacks);
        // A null token removes every pending post, so a hidden notice scheduled before
        // unregistering never fires.
        handler.removeCallbacksAndMessages(null);
    }

    private Application.ActivityLifecycleCallbacks createCallbacks() {
        return  new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                countedActivities.add(activity);
                incrementActivityCounter();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                decrementActivityCounter(countedActivities.remove(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    private void incrementActivityCounter() {
        handler.removeCallbacks(runnable);
        // Example: with the last activity stopped and the hidden notice pending, a new start
        // cancels it and, since the count is 0, calls onActivityVisible again even though
        // onNoActivityVisible was never delivered.
        if (aliveActivityCounter == 0) {
            listener.onActivityVisible();
        }
        ++aliveActivityCounter;
    }

    private void decrementActivityCounter(boolean wasCounted) {
        // A stop of an uncounted activity leaves the count alone, but if the count is already 0 it
        // still schedules the notice.
        if (wasCounted) {
            --aliveActivityCounter;
        }
        // A stop that leaves the count at 0 schedules the delayed notification.
        if (aliveActivityCounter == 0) {
            startCounter();
        }
    }

    private void startCounter() {
        // Runs onNoActivityVisible on the handler's thread 2000 ms later unless a start cancels it
        // first.
        handler.postDelayed(runnable, DELAY_BEFORE_PAUSE);
    }

    private Runnable createRunnable() {
        return  new Runnable() {
            @Override
            public void run() {
                listener.onNoActivityVisible();
            }
        };
    }

    /**
     * Receives the two transitions the manager detects; both calls run on the thread that created
     * the manager.
     */
    public interface ActivityLifecycleCallbacksListener {
        void onActivityVisible();
        void onNoActivityVisible();
    }
}
