package com.vallalor.exportimport;

import java.io.IOException;
import java.io.InputStream;

/** Exports a site's content of one type held by another service. */
public interface IContentExporter {

    /** The exported content of the site; the caller closes the stream. */
    InputStream export(String siteLuid) throws IOException;

    /** Removes whatever the export of the site left behind. */
    void cleanup(String siteLuid);
}
