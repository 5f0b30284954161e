package com.elverel.sos;

import java.io.IOException;
import java.nio.file.Path;

/** Copies the stored items of every type into a backup, and back from one. */
public interface IArchiver {
    /** Writes every item into the "sos" folder of the backup folder. */
    ArchiveResult archive(Path backupDir, ArchiverOptions options) throws IOException;

    /** Stores every item of the "sos" folder of the backup folder that is not stored yet. */
    RestoreResult restore(Path backupDir) throws IOException;
}
