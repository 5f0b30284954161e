package com.vallalor.exportimport;

import java.io.IOException;
import java.io.InputStream;

/** Imports into a site the content of one type written by the matching {@link IContentExporter}. */
public interface IContentImporter {

    /** Readies the import into the site; runs before any importer imports. Nothing by default. */
    default void prepare(String siteLuid) {
    }

    /** Removes whatever the import into the site left behind; runs after all imports. Nothing by default. */
    default void cleanup(String siteLuid) {
    }

    void importData(String siteLuid, InputStream data) throws IOException;
}
