/*
 * Bundles one content type's exporter, importer and name into an immutable value that export and
 * import code reads through ISiteExportOperator.
 */
package com.vallalor.exportimport;

import java.util.Objects;

public final class SiteExportOperator implements ISiteExportOperator {
    private final IContentExporter m_exporter;
    private final IContentImporter m_importer;
    private final String m_name;

    /**
     * Each argument is checked for null here, so a bad operator fails when it is built, with the
     * argument's name in the NullPointerException, rather than later during an export; the getters
     * therefore never return null.
     */
    public SiteExportOperator(IContentExporter exporter, IContentImporter importer, String name) {
        m_exporter = Objects.requireNonNull(exporter, "exporter");
        m_importer = Objects.requireNonNull(importer, "importer");
        m_name = Objects.requireNonNull(name, "name");
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public IContentExporter getExporter() {
        return m_exporter;
    }

    @Override
    public IContentImporter getImporter() {
        return m_importer;
    }
}
