package com.elverel.sos;

import java.nio.file.Path;

/** Finds the files of a folder item that was downloaded to a local folder. */
public interface IPathResolver {
    ListResultStream listFilesInFolder(String type, String id, Path root);
}
