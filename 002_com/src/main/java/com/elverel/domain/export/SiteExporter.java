/*
 * Exports one site, found by URL namespace, into a file the caller names. The namespace overload
 * looks up the site and runs the work through the single-site query handler for that site id.
 * Inside that call it first clears site user preferences of hidden system admin users, then calls
 * the ISite overload. That overload asks the factory for a SiteExportHelper, lets Exporter write a
 * file, and moves the file to the requested path.
 */
package com.elverel.domain.export;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.export.util.SchemaNameFormatter;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteExporter implements ISiteExporter {
  private final Logger m_logger = LoggerFactory.getLogger(SiteExporter.class);
  private final Exporter m_exporter;
  private final ISiteService m_siteService;
  private final IUserService m_userService;
  private final SiteHelperFactory m_helperFactory;
  private final ISingleSiteQueryHandler m_siteSingleQueryHandler;

  @Autowired
  public SiteExporter(Exporter exporter, ISiteService siteService, IUserService userService, SiteHelperFactory helperFactory,
                      ISingleSiteQueryHandler singleSiteQueryHandler) {
    m_exporter = exporter;
    m_siteService = siteService;
    m_userService = userService;
    m_helperFactory = helperFactory;
    m_siteSingleQueryHandler = singleSiteQueryHandler;
  }

  public IExportResult export(Config config, String siteUrlNamespace, File outputFile) throws Exception {
    try {
      ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
      if (site == null) {
        // An unknown namespace fails before any site-scoped work starts.
        throw new IllegalArgumentException(String.format("no site found for url namespace %s", siteUrlNamespace));
      }
      // Preference deletion and export both run inside the handler's call for this site id, and
      // the lambda's result is returned from it.
      ExportResult result = m_siteSingleQueryHandler.makeSingleSiteQueryThrowsException(site.getId(), () -> {
        m_userService.deleteSiteUserPrefsForAllHiddenSystemAdminUsersOnSite(site.getId());
        return export(config, site, outputFile);
      });
      m_logger.info(String.format("Export of site %s completed to file %s with result : %s",
        siteUrlNamespace, outputFile.getAbsolutePath(), result.toString()));
      return result;
    } catch (RuntimeException ex) {
      m_logger.error("Exception thrown during export.", ex);
      throw ex;
    }
  }

  public ExportResult export(Config config, ISite site, File outputFile) throws IOException, InterruptedException {
    try {
      // The export schema name is derived from the site and the EXPORT operation.
      String exportName = SchemaNameFormatter.format(SchemaNameFormatter.Operation.EXPORT, site);
      SiteExportHelper siteExportHelper = m_helperFactory.newSiteExportHelper(site);
      ExportResult exportResult = m_exporter.export(config, siteExportHelper, exportName);
      m_logger.debug("Moving export file {} to {}", exportResult.m_outputFile.getAbsolutePath(), outputFile.getAbsolutePath());
      // FileUtils.moveFile throws if the destination already exists, so outputFile must not be
      // present beforehand.
      FileUtils.moveFile(exportResult.m_outputFile, outputFile);
      return exportResult;
    } catch (RuntimeException ex) {
      m_logger.error("Exception thrown during export.", ex);
      throw ex;
    }
  }
}
