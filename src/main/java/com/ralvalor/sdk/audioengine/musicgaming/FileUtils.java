package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class FileUtils {

    /**
     * Root under the application files directory. Each FileGroup adds its own subdirectory, e.g.
     * files/mgae_resources/sampler.
     */
    public static final String DIRECTORY_NAME = "mgae_resources";

    /**
     * Convert source paths to their corresponding target paths.<br/>
     * @param context Context for accessing the files directory of this application.
     * @param fileGroup Used to create directories if needed.
     * @param assetPaths Source paths to convert
     * @return Target paths that will be located at the files directory of this application.
     * @throws IOException If a corresponding file cannot be created.
     */
    static List<String> convertSourcePathsToTargetPaths(Context context, FileGroup fileGroup, List<String> assetPaths) throws IOException {
        // Output keeps input order, one target per source. The first failure aborts the loop,
        // leaving the placeholders already created for earlier entries.
        final List<String> targetPaths = new ArrayList<>();
        for (int i = 0; i < assetPaths.size(); i++) {
            String assetPath = assetPaths.get(i);
            targetPaths.add(convertSourcePathToTargetPath(context, fileGroup, assetPath));
        }
        return targetPaths;
    }

    /**
     * Convert a source path into its corresponding target path, creating an empty file there if missing.<br/>
     * For unique name creation, you may see documentation for {@link #flattenSourcePathToUniqueName(String)}.
     * @param context Context for accessing the files directory of this application.
     * @param fileGroup Used to create directories if needed.
     * @param assetPath Source path to convert
     * @return Target path that will be located at the files directory of this application.
     * @throws IOException If the corresponding file cannot be created.
     */
    static String convertSourcePathToTargetPath(Context context, FileGroup fileGroup, String assetPath) throws IOException {
        File parentDir = getTargetRootDirectory(context, fileGroup);
        String fileName = flattenSourcePathToUniqueName(assetPath);
        File file = new File(parentDir, fileName);
        // An empty placeholder is created here. Its zero length is what Extraction.extract reads
        // as not yet extracted.
        if (!file.exists()) {
            file.createNewFile();
        }
        // An absolute path, so it compares equal to File.getAbsolutePath in removeUnusedFiles.
        return file.getAbsolutePath();
    }

    static File getTargetRootDirectory(Context context, FileGroup fileGroup) {
        File rootDir = new File(context.getFilesDir(), DIRECTORY_NAME);
        File parentDir = new File(rootDir, fileGroup.getDirectoryName());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        return parentDir;
    }

    /**
     * Convert a source path to a unique file name where:
     * - Slash characters are replaced by underscore.
     *
     *   Ex: "applause/file.opus" --> "applause_file.opus"
     *
     * - ".opus" is replaced by ".mwma".
     *
     *   Ex: "applause_file.opus" --> "applause_file.mwma"
     *
     * - The result is lower-cased.
     *
     * Note that there is no subdirectories allowed with this naming convention.
     * @param assetPath Source path to convert
     * @return Unique name which can be used in the application files directory.
     */
    private static String flattenSourcePathToUniqueName(String assetPath) {
        // Replacements run before lower-casing and are case-sensitive: "Sounds/Drum.opus" gives
        // "sounds_drum.mwma", while "Drum.OPUS" gives "drum.opus". The ENGLISH locale keeps
        // lower-casing the same whatever the device locale.
        return assetPath.replace('/', '_').replace(".opus", ".mwma").toLowerCase(Locale.ENGLISH);
    }
}
