package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import com.ralvalor.android.sdk.opusextractor.OpusExtractorCallback;
import com.ralvalor.android.sdk.opusextractor.OpusExtractorManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main class for extraction of files, sampler samples and sampling synth instruments.<br/>
 * Those files can be located anywhere, however some of them will be moved to an appropriate
 * directory on the disk at some extraction steps.<br/><br/>
 *
 * A typical usage would be:
 * <ol>
 *     <li>{@link #createRequestForSamplerFiles()} or {@link #createRequestForSamplingSynthFiles()} to request extraction
 *     of files for the desired usage (Sampler or Sampling Synth).</li>
 *     <li>{@link Request#addAssetPath(String)} to request extraction of all wished asset files.</li>
 *     <li>{@link Request#addDiskPath(String)} to request extraction of files whose path is known on disk.</li>
 *     <li>{@link #extract(Context, Request)} to submit the created request above.
 *     Note the requested files are extracted asynchronously.</li>
 *     <li>Waiting to have the {@link Job#getStatus()} ready.</li>
 *     <li>If you want, you can call {@link #removeUnusedFiles(Context, Request)} with the same request, to clean unnecessary disk memory.</li>
 * </ol>
 *
 */
public final class Extraction {

    /**
     * After a Request is submitted, its extraction is performed asynchronously.<br/>
     * While it is InProgress, the status will change accordingly until a terminal status is reached, either Success or Error.<br/><br/>
     *
     * The status may be obtained with {@link Job#getStatus()}
     */
    public enum Status {
        /**
         * Status set on creation, while the request is being extracted.
         */
        InProgress,
        /**
         * Terminal status, reached if a problem occurred.
         */
        Error,
        /**
         * Terminal status, reached if every asked extraction is fine.
         */
        Success
    }

    /**
     * An interface allowing to track such a Job
     */
    public interface Job {
        /**
         * Getter on the status of this job.<br/>
         * They are three possible values: {@link Status#InProgress}, {@link Status#Error} or {@link Status#Success}
         * @return The status of the job, InProgress if it is started and being in progress.
         */
        Status getStatus();
    }

    /**
     * A request containing the files to be extracted.<br/><br/>
     *
     * It should be created with the different usage requested. The usages available at the moment are:
     *
     * <ul>
     *     <li>{@link #createRequestForSamplerFiles()}</li>
     *     <li>{@link #createRequestForSamplingSynthFiles()}</li>
     * </ul><br/><br/>
     *
     * Adding asset files and external files may be done with {@link #addAssetPath(String)} or {@link #addDiskPath(String)}.
     */
    public static class Request {

        /**
         * The group fixes which subdirectory this request's targets go to. It cannot change after
         * creation.
         */
        private final FileGroup fileGroup;
        private final List<String> assetPaths;
        private final List<String> diskPaths;

        private Request(FileGroup fileGroup) {
            this.fileGroup = fileGroup;
            assetPaths = new ArrayList<>();
            diskPaths = new ArrayList<>();
        }

        /**
         * Add an assets file to be extracted.<br/><br/>
         * <p>
         * Paths added after the request has been submitted do not affect the already created Job.
         * @param assetPath Path of the asset file to be extracted.
         */
        public void addAssetPath(String assetPath) { assetPaths.add(assetPath); }

        /**
         * Add an external file to be extracted.<br/><br/>
         * <p>
         * Paths added after the request has been submitted do not affect the already created Job.<br/><br/>
         *
         * The location of the file on disk should be accessible.
         * @param diskPath Absolute path of the external file to be extracted.
         */
        public void addDiskPath(String diskPath) { diskPaths.add(diskPath); }

        FileGroup getFileGroup() {
            return fileGroup;
        }

        /**
         * The live lists are returned, so paths added after submitting still count when
         * removeUnusedFiles reads them later.
         */
        private List<String> getAssetPaths() {
            return assetPaths;
        }

        private List<String> getDiskPaths() {
            return diskPaths;
        }
    }

    /**
     * The method allowing to extract a few files from assets directory or from external files at disk.<br/><br/>
     *
     * This extractor uses the applicationContext of the context passed as parameter.
     *
     * @param context Any context ; note its applicationContext will be used for the extraction.
     * @param request Request of extraction ; note it should have been created from {@link #createRequestForSamplerFiles()} or {@link #createRequestForSamplingSynthFiles()}.
     * @return A Job allowing to track the status of the extraction, asynchronous.
     */
    public static Job extract(Context context, Request request) {
        Job job;
        try {
            final Context appContext = context.getApplicationContext();
            final FileGroup fileGroup = request.getFileGroup();

            final List<String> sourcePaths = new ArrayList<>();
            final List<String> targetPaths = new ArrayList<>();

            // Append external files to extraction
            List<String> diskSourcePaths = request.getDiskPaths();
            for (int i = 0; i < diskSourcePaths.size(); i++) {
                String diskSourcePath = diskSourcePaths.get(i);
                // This call also creates an empty file at the target when none exists, so the file
                // is always present right after it. A length of zero is what marks it as not yet
                // extracted.
                String targetPath = FileUtils.convertSourcePathToTargetPath(appContext, fileGroup, diskSourcePath);
                File file = new File(targetPath);
                // Have to extract if file doesn't exist or have a size of 0 (interrupted file)
                if (!file.exists() || file.length() <= 0) {
                    sourcePaths.add(diskSourcePath);
                    targetPaths.add(targetPath);
                }
            }

            // Append asset files to extraction, need to copy them first to disk for this
            List<String> assetSourcePaths = request.getAssetPaths();
            // The copies come back in the order of the requested asset paths, and the loop below
            // pairs the two lists by index.
            List<String> assetOnDiskSourcePaths = OpusExtractorManager.copyAssetsOnInternalStorage(appContext, assetSourcePaths);
            // Asset copied on disk will need to be deleted at the end of extraction
            final Runnable cleanUpJob = createCleanUpJob(assetOnDiskSourcePaths);
            for (int i = 0; i < assetOnDiskSourcePaths.size(); i++) {
                String assetSourcePath = assetSourcePaths.get(i);
                String diskSourcePath = assetOnDiskSourcePaths.get(i);
                // The target name comes from the asset path, not from the temporary copy. It
                // therefore matches what removeUnusedFiles and SamplerUnit.load derive from the
                // same asset path.
                String targetPath = FileUtils.convertSourcePathToTargetPath(appContext, fileGroup, assetSourcePath);
                File file = new File(targetPath);
                if (!file.exists() || file.length() <= 0) {
                    sourcePaths.add(diskSourcePath);
                    targetPaths.add(targetPath);
                }
            }

            if (targetPaths.size() == 0) {
                // There is no file to extract, so Extraction is already finished.
                // however need to clean the asset files on disk.
                cleanUpJob.run();
                job = new FixedStatusJob(Status.Success);
            } else {
                // Extract only the non-extracted files.
                // The asset files on disk will be deleted after extraction.
                job = new AsynchronousJob(sourcePaths, targetPaths, cleanUpJob);
            }
        } catch (IOException e) {
            // Problem occurred -> Ending Job with an Error.
            job = new FixedStatusJob(Status.Error);
        }
        return job;
    }

    /**
     * Removes all files of the request's file group which are not required by this Request.
     * @param context Any context, for having access to file system.
     * @param request The request whose files are kept on disk; every other file of its group is removed.
     */
    public static void removeUnusedFiles(Context context, Request request) {
        final Context appContext = context.getApplicationContext();
        final FileGroup fileGroup = request.getFileGroup();
        final List<String> requestedDiskPaths = request.getDiskPaths();
        final List<String> requestedAssetPaths = request.getAssetPaths();
        final List<String> requestedSourcePaths = new ArrayList<>();
        requestedSourcePaths.addAll(requestedDiskPaths);
        requestedSourcePaths.addAll(requestedAssetPaths);
        try {
            // Resolving targets creates empty files for requested paths not extracted yet. They
            // are kept here, and extract later treats them as still to be extracted.
            final List<String> requestedTargetPaths = FileUtils.convertSourcePathsToTargetPaths(appContext, fileGroup, requestedSourcePaths);
            final File parentDirectory = FileUtils.getTargetRootDirectory(appContext, fileGroup);
            // Both sides are absolute paths from File.getAbsolutePath, so an exact string match
            // identifies requested files.
            final File[] unusedFiles = parentDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String candidatePath = pathname.getAbsolutePath();
                    return !requestedTargetPaths.contains(candidatePath);
                }
            });
            // Only files directly inside this group's directory are listed, so other groups are
            // left untouched.
            for (File unusedFile: unusedFiles) {
                unusedFile.delete();
            }
        } catch (IOException e) {
            // Nothing is removed when target paths cannot be resolved.
        }
    }

    /**
     * Creates an empty Request, being internally for the usage of Sampler.
     * You may add all samples that you wish to load as asset, or from external files.
     * @return Fresh Request for the usage sampler.
     */
    public static Request createRequestForSamplerFiles() { return new Request(FileGroup.Sampler); }

    /**
     * Creates an empty Request, being internally for the usage of Sampling Synth.
     * You may add all samples that you wish to load as asset, or from external files.
     * @return Fresh Request for the usage sampling synth.
     */
    public static Request createRequestForSamplingSynthFiles() { return new Request(FileGroup.SamplingSynth); }

    /**
     * Deletes the temporary asset copies. The existence check makes a second run harmless. The
     * list is read when the runnable runs, not when it is created.
     */
    private static Runnable createCleanUpJob(final List<String> filePathsToDelete) {
        return new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < filePathsToDelete.size(); i++) {
                    String filePathToDelete = filePathsToDelete.get(i);
                    File file = new File(filePathToDelete);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        };
    }

    /**
     * Tracks one OpusExtractorManager run. Status stays InProgress until onAllExtractionFinished,
     * and a single failed file turns the final status into Error.
     */
    private static class AsynchronousJob implements Job, OpusExtractorCallback {

        private final Runnable cleanUpJob;

        private Status status = Status.InProgress;
        private boolean error = false;

        private final OpusExtractorManager opusExtractorManager;

        private AsynchronousJob(List<String> sourcePaths, List<String> targetPaths, Runnable cleanUpAfterExtractionJob) {
            cleanUpJob = cleanUpAfterExtractionJob;
            opusExtractorManager = new OpusExtractorManager(this);
            // Sources and targets are passed as parallel arrays: source i is extracted to target
            // i.
            opusExtractorManager.extractFileAsync(sourcePaths.toArray(new String[0]), targetPaths.toArray(new String[0]));
        }

        /**
         * Only records the failure. The status changes once every extraction has finished.
         */
        @Override
        public void onExtractionFailed(int id, int errorCode) {
            error = true;
        }

        @Override
        public void onExtractionCompleted(int id, int nbFilesLeftToExtract, int nbFilesTotal) {
            // Nothing to do per extracted file
        }

        @Override
        public void onAllExtractionFinished() {
            // Temporary copies are removed before the status leaves InProgress, so a caller seeing
            // Success or Error finds them already deleted.
            cleanUpJob.run();
            if (error) {
                status = Status.Error;
            } else {
                status = Status.Success;
            }
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }


    /**
     * Used when the outcome is known at submit time: nothing to extract, or an error before
     * extraction started.
     */
    private static class FixedStatusJob implements Job {

        private final Status status;

        private FixedStatusJob(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

}
