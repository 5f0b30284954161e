package com.vallalor.exportimport;

import java.io.IOException;
import java.io.InputStream;

/** Exports a site's content of one type held by another service. */
public interface IContentExporter {

    /** Readies the export of the site; runs before any exporter exports. Nothing by default. */
    default void prepare(String siteLuid) {
    }

    /** The exported content of the site; the caller closes the stream. */
    InputStream export(String siteLuid) throws IOException;

    /** Removes whatever the export of the site left behind. */
    void cleanup(String siteLuid);
}
