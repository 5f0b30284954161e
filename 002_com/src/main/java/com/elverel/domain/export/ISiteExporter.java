package com.elverel.domain.export;

import java.io.File;

/**
 * Exports a site, named by its URL namespace, into a file.
 */
public interface ISiteExporter {
    IExportResult export(Config config, String siteUrlNamespace, File outputFile) throws Exception;
}
