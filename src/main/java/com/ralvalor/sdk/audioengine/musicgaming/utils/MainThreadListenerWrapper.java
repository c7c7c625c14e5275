/*
 * Forwards sample start and stop callbacks, which may arrive on any thread, to a wrapped listener
 * on the main thread. Each call is packed into a Message whose what field names the event and
 * whose arg1 holds the sample index. The message is queued on a Handler bound to the main looper,
 * and its handleMessage unpacks it and calls the matching method. The caller returns once the
 * message is queued, so delivery is asynchronous.
 */
package com.ralvalor.sdk.audioengine.musicgaming.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ralvalor.sdk.audioengine.musicgaming.SamplerUnit;

/**
 * Used to wrap a SamplerUnit.Listener and to give to it
 * the event on main thread
 */
public class MainThreadListenerWrapper implements SamplerUnit.Listener {

    /**
     * Message codes shared by the two senders below and the handler's switch; any other code makes
     * the handler throw.
     */
    private final static int WHAT_SAMPLE_STARTED = 0x01;
    private final static int WHAT_SAMPLE_STOPPED = 0x02;

    private final Handler mainThreadHandler;
    private final SamplerUnit.Listener wrappedListener;

    /**
     * Constructor
     *
     * @param listener is the listener on which the notification is done on main thread
     */
    public MainThreadListenerWrapper(@NonNull SamplerUnit.Listener listener) {
        this.wrappedListener = listener;
        // Binding to the main looper makes handleMessage run on the main thread, whatever thread
        // builds the wrapper.
        this.mainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final int what = msg.what;
                final int sampleIndex = msg.arg1;
                switch (what) {
                    case WHAT_SAMPLE_STARTED:
                        wrappedListener.onSampleStarted(sampleIndex);
                        break;
                    case WHAT_SAMPLE_STOPPED:
                        wrappedListener.onSampleStopped(sampleIndex);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported what message. Found: " + what);
                }
            }
        };
    }

    @Override
    public void onSampleStarted(int sampleIndex) {
        // arg2 is unused and set to -1; obtainMessage can reuse a pooled message rather than
        // allocate a new one.
        final Message message = mainThreadHandler.obtainMessage(WHAT_SAMPLE_STARTED, sampleIndex, -1);
        mainThreadHandler.sendMessage(message);
    }

    @Override
    public void onSampleStopped(int sampleIndex) {
        final Message message = mainThreadHandler.obtainMessage(WHAT_SAMPLE_STOPPED, sampleIndex, -1);
        mainThreadHandler.sendMessage(message);
    }
}
