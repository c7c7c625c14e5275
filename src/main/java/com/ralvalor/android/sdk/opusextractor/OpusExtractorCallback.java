package com.ralvalor.android.sdk.opusextractor;

/**
 * Events of an extraction, delivered by {@link OpusExtractorManager} on the thread that made it.
 */
public interface OpusExtractorCallback {

    void onExtractionFailed(int id, int errorCode);

    void onExtractionCompleted(int id, int nbFilesLeftToExtract, int nbFilesTotal);

    void onAllExtractionFinished();
}
