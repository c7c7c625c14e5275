/*
 * Maps each extraction usage to the subdirectory name that FileUtils appends under its resources
 * root.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

enum FileGroup {
    Sampler ("sampler"),
    SamplingSynth ("sampling_synth");

    private final String directory;

    public String getDirectoryName() {
        return directory;
    }

    FileGroup(String directory) {
        this.directory = directory;
    }
}
