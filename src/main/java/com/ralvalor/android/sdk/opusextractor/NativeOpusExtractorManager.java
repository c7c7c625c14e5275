/*
 * Thin Java binding to the native opus extraction engine: loading the class loads the native
 * library, the constructor creates a native instance that holds the callback and keeps its handle,
 * and each extract method forwards the path arrays with that handle and returns the native int
 * result unchanged. destroy hands the handle to the native release call.
 */
package com.ralvalor.android.sdk.opusextractor;

class NativeOpusExtractorManager {

    static {
        System.loadLibrary("opus-extractor");
    }

    private final long nativePointer;

    NativeOpusExtractorManager(NativeOpusExtractorCallback extractorCallback) {
        nativePointer = nativeInit(extractorCallback);
        // A zero or negative handle is treated as a failed native setup, so no manager exists
        // without a positive handle.
        if (nativePointer <= 0) {
            throw new IllegalStateException("Native init failed.");
        }
    }

    public void destroy() {
        nativeDestroy(nativePointer);
    }

    public int extractSync(String[] inputFilePaths, String[] outputFilePaths) {
        return nativeExtractSyncFile(nativePointer, inputFilePaths, outputFilePaths);
    }

    public int extractAsync(String[] inputFilePaths, String[] outputFilePaths) {
        return nativeExtractAsyncFile(nativePointer, inputFilePaths, outputFilePaths);
    }

    private native long nativeInit(NativeOpusExtractorCallback extractorCallback);

    private native void nativeDestroy(long pointer);

    private native int nativeExtractSyncFile(long pointer,
                                             String[] inputFilesPaths, String[] outputFilesPaths);

    private native int nativeExtractAsyncFile(long pointer,
                                              String[] inputFilesPaths,
                                              String[] outputFilesPaths);
}
