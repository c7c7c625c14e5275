/*
 * Public entry point for opus extraction that wraps NativeOpusExtractorManager and also exposes
 * the asset copier, so callers can first copy bundled files to internal storage and then pass real
 * file paths to extraction. The caller's callback is wrapped so that every native notification is
 * re-posted through a Handler and delivered on the thread that built this manager, not on the
 * thread the native code calls from. Extraction calls and destroy pass straight through to the
 * native wrapper.
 */
package com.ralvalor.android.sdk.opusextractor;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Facade for opus extraction from file.
 */
public class OpusExtractorManager {

    private final NativeOpusExtractorManager nativeOpusExtractorManager;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so the
     * manager must be built on a thread that has one, such as the main thread; without a Looper
     * construction throws.
     */
    private final Handler mainHandler = new Handler();

    public static List<String> copyAssetsOnInternalStorage(Context context, List<String> listAssets) {
        return AssetExtractor.copyAssetsOnInternalStorage(context, listAssets);
    }


    /**
     * Field initializers run before this body, so mainHandler already exists when the wrapping
     * callback is built.
     */
    public OpusExtractorManager(final OpusExtractorCallback extractorCallback) {
        NativeOpusExtractorCallback nativeOpusExtractorCallback =
                createNativeOpusExtractorCallback(extractorCallback);
        nativeOpusExtractorManager = new NativeOpusExtractorManager(nativeOpusExtractorCallback);
    }

    public int extractFileAsync(String[] inputFilePaths, String[] outputFilePaths) {
        return nativeOpusExtractorManager.extractAsync(inputFilePaths, outputFilePaths);
    }

    public int extractFileSync(String[] inputFilePaths, String[] outputFilePaths) {
        return nativeOpusExtractorManager.extractSync(inputFilePaths, outputFilePaths);
    }

    public void destroy() {
        nativeOpusExtractorManager.destroy();
    }

    /**
     * Each method captures its arguments as finals in a Runnable and posts it, so the native
     * caller returns at once and the user callback runs later, in posting order, on the handler's
     * thread.
     */
    private NativeOpusExtractorCallback createNativeOpusExtractorCallback(final OpusExtractorCallback extractorCallback) {
        return new NativeOpusExtractorCallback() {
            @Override
            public void onExtractionFailed(final int id, final int result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractorCallback.onExtractionFailed(id, result);
                    }
                });
            }

            @Override
            public void onExtractionCompleted(final int id,
                                              final int nbFilesLeftToExtract,
                                              final int nbFilesTotal) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractorCallback.onExtractionCompleted(id,
                                                                nbFilesLeftToExtract,
                                                                nbFilesTotal);
                    }
                });
            }

            @Override
            public void onAllExtractionFinished() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        extractorCallback.onAllExtractionFinished();
                    }
                });
            }
        };
    }

}
