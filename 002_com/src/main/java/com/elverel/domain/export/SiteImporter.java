/*
 * Runs a site import as separate steps over the shared Importer. startImport resolves the target
 * site by URL namespace, builds a SiteImportHelper and starts an ImportJob. The later steps
 * rebuild the ImportJob from its working directory, look the target site up again from the job's
 * context, build a fresh helper and delegate to the Importer. finishImport runs inside a
 * cross-site query. Every step logs and rethrows any RuntimeException.
 */
package com.elverel.domain.export;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.export.util.SchemaNameFormatter;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Exposes step-wise import of an entire site.
 */

@Component
public class SiteImporter implements ISiteImporter {

    /**
     * Used only to log RuntimeExceptions before they are rethrown.
     */
    private final Logger m_logger = LoggerFactory.getLogger(SiteImporter.class);
    private final Importer m_importer;
    private final ISiteService m_siteService;
    private final SiteHelperFactory m_siteHelperFactory;

    /**
     * Injected on the field rather than through the constructor, so it is still unset while the
     * constructor runs.
     */
    @Autowired
    private ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public SiteImporter(
            Importer importer,
            ISiteService siteService,
            SiteHelperFactory siteHelperFactory) {
        m_importer = importer;
        m_siteService = siteService;
        m_siteHelperFactory = siteHelperFactory;
    }

    @Override
    public IImportJob startImport(
            final Config config,
            final String siteUrlNamespace,
            final File exportFile) throws InterruptedException {

        try {
            final ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
            // The IllegalArgumentException is caught by the catch below, logged and rethrown.
            if (site == null) {
                throw new IllegalArgumentException(String.format("no site found for url namespace %s", siteUrlNamespace));
            }

            // The import schema name is derived from the target site.
            final String importName = SchemaNameFormatter.format(SchemaNameFormatter.Operation.IMPORT, site);

            // Each call gets a new helper, so no helper state carries over between steps.
            final SiteImportHelper siteImportHelper = m_siteHelperFactory.newSiteImportHelper(site);

            // The export file is wrapped before it is handed to the Importer.
            final ImportJob importJob = m_importer.startImport(config, siteImportHelper, importName, new ExportFile(exportFile));

            return importJob;
        } catch (RuntimeException ex) {
            // Logs, then rethrows the same exception unchanged; checked InterruptedException is
            // not caught here.
            m_logger.error("Exception thrown while starting the import.", ex);
            throw ex;
        }
    }

    @Override
    public IMappingSourceResult stepTwo(Config config, File workingDirectory) throws InterruptedException {

        try {
            // Step state is read back from the working directory that step one created.
            final ImportJob importJob = new ImportJob(workingDirectory);

            // The context stored with the job names the target site, so later steps need no
            // namespace argument.
            final ISite targetSite = m_siteService.getSiteByUrlNamespace(importJob.getContext());

            // it's essential we use the same helper the user specified on step one.
            final SiteImportHelper siteImportHelper = m_siteHelperFactory.newSiteImportHelper(targetSite);

            // Results are captured before the mapping files are generated, so they do not reflect
            // that generation.
            final MappingSourceResult results = m_importer.continueAfterMigration(config, siteImportHelper, importJob);

            // generate mapping files automatically
            m_importer.generateMappingFiles(config, siteImportHelper, importJob);

            return results;
        } catch (RuntimeException ex) {
            m_logger.error("Exception thrown during step two of import.", ex);
            throw ex;
        }
    }

    @Override
    public void regenerateMappingFiles(Config config, File workingDirectory) throws InterruptedException {

        try {
            final ImportJob importJob = new ImportJob(workingDirectory);

            final ISite targetSite = m_siteService.getSiteByUrlNamespace(importJob.getContext());

            // it's essential we use the same helper the user specified on step one.
            final SiteImportHelper siteImportHelper = m_siteHelperFactory.newSiteImportHelper(targetSite);

            // Same generation call as the end of stepTwo, without repeating
            // continueAfterMigration.
            m_importer.generateMappingFiles(config, siteImportHelper, importJob);
        } catch (RuntimeException ex) {
            m_logger.error("Exception thrown during regeneration of mapping files.", ex);
            throw ex;
        }
    }

    @Override
    public IValidationResult validateMappingFiles(Config config, File workingDirectory) throws InterruptedException {

        try {
            final ImportJob importJob = new ImportJob(workingDirectory);

            final ISite targetSite = m_siteService.getSiteByUrlNamespace(importJob.getContext());

            // it's essential we use the same helper the user specified on step one.
            final SiteImportHelper siteImportHelper = m_siteHelperFactory.newSiteImportHelper(targetSite);

            // Only runs validation; it does not change the mapping files.
            return m_importer.validateMappingFiles(config, siteImportHelper, importJob);
        } catch (RuntimeException ex) {
            m_logger.error("Exception thrown during validation of mapping files.", ex);
            throw ex;
        }
    }

    // Finishing the import runs as a cross-site query because it modifies
    // the site_id of the imported data
    @Override
    public IImportResult finishImport(final Config config, final File workingDirectory, final boolean continueOnIgnorableErrors) throws Exception {

        try {
            final ImportJob importJob = new ImportJob(workingDirectory);

            final ISite targetSite = m_siteService.getSiteByUrlNamespace(importJob.getContext());

            // it's essential we use the same helper the user specified on step one.
            final SiteImportHelper siteImportHelper = m_siteHelperFactory.newSiteImportHelper(targetSite);

            // The lambda defers finishImport until the handler has set up the cross-site context;
            // the string is the reason passed to it.
            return m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                    "Site import needs to be able to modify the site_id of exported data",
                    () -> m_importer.finishImport(config, siteImportHelper, importJob, continueOnIgnorableErrors)
            );

        } catch (RuntimeException ex) {
            m_logger.error("Exception thrown while finishing the import.", ex);
            throw ex;
        }
    }
}
