package com.elverel.core.service;

/** Deletes old files from working directories. */
public interface IPurgeDirectoryService
{
    /** Deletes the files of the configured directories and of the temporary directory that are due. */
    void purgeConfiguredAndTempDirectories();

    /** Deletes the files in the directory (and below) last modified more than the seconds ago. */
    void purgeDirectory(String directory, int expirationInSeconds);
}
