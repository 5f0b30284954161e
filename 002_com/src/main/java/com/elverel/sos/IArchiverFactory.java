package com.elverel.sos;

/** Makes the archiver that fits the storage in use; null when there is none. */
public interface IArchiverFactory {
    IArchiver getArchiver();
}
