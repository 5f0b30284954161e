package com.vallalor.exportimport;

/** The exporter and importer of one content type, under the type's name in site exports. */
public interface ISiteExportOperator {

    String getName();

    IContentExporter getExporter();

    IContentImporter getImporter();
}
