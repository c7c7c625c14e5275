/*
 * Copies a list of asset paths out of the APK into the app's internal files directory, keeping
 * each path's relative folder layout, and returns the absolute paths of the copies in input order.
 * copyAssetsOnInternalStorage drives the loop, copyFile streams the bytes, and safeClose closes
 * both streams after each entry whether or not its copy succeeded.
 */
package com.ralvalor.android.sdk.opusextractor;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper that will extract assets files from the apk.
 */
final class AssetExtractor {

    private AssetExtractor() {
    }

    /**
     * Will extract files present in the APK assets into the Internal storage.
     *
     * @param context       application context.
     * @param pathsToCopies path to extract, relative to the assets folder.
     * @return list of path to extracted files.
     */
    static List<String> copyAssetsOnInternalStorage(Context context, List<String> pathsToCopies) {
        AssetManager assetManager = context.getAssets();
        String destinationPathFolder = context.getFilesDir().getAbsolutePath();
        List<String> pathsCopied = new ArrayList<>();
        for (String pathToCopy : pathsToCopies) {
            InputStream in = null;
            OutputStream out = null;
            try {
                // An asset path with subfolders, such as "dir/name", lands at filesDir/dir/name,
                // so its parent folder may need creating below.
                File fileDest = new File(destinationPathFolder, pathToCopy);

                // A non-empty file already at the destination counts as copied and is not
                // rewritten, so a repeated call with the same list copies only what is missing; an
                // empty file is copied over.
                if (fileDest.exists() && fileDest.length() > 0)
                {
                    pathsCopied.add(fileDest.getAbsolutePath());
                    continue;
                }
                // The parent is never null here because the file is always built under the files
                // directory.
                File dirParent = fileDest.getParentFile();
                if (!dirParent.exists())
                    dirParent.mkdirs();
                in = assetManager.open(pathToCopy);
                out = new FileOutputStream(fileDest);

                copyFile(in, out);
                pathsCopied.add(fileDest.getAbsolutePath());
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + pathToCopy, e);
                throw new IllegalStateException("Failed to copy asset file: " + pathToCopy, e);
            } finally {
                safeClose(in);
                safeClose(out);
            }
        }
        return pathsCopied;
    }

    private static void safeClose(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore...
            }
        }
    }

    /**
     * Moves data in 1024-byte chunks until read returns -1; only the count actually read is
     * written, so a short final chunk is not padded, and both streams are left open for the caller
     * to close.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
