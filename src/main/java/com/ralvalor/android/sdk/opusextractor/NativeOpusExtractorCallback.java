package com.ralvalor.android.sdk.opusextractor;

/**
 * Called by the native extractor, from any thread.
 */
interface NativeOpusExtractorCallback {

    void onExtractionFailed(int id, int errorCode);

    void onExtractionCompleted(int id, int nbFilesLeftToExtract, int nbFilesTotal);

    void onAllExtractionFinished();
}
