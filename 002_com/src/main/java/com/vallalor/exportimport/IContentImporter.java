package com.vallalor.exportimport;

import java.io.IOException;
import java.io.InputStream;

/** Imports into a site the content of one type written by the matching {@link IContentExporter}. */
public interface IContentImporter {

    void importData(String siteLuid, InputStream data) throws IOException;
}
