package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.ISheetMetadataFetcher;
import com.elverel.recommendations.instrumentation.newrelic.EventService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs per-view processing for every view of one sheet and records a failure event when the sheet
 * fails.
 */
public class SheetProcessor {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(SheetProcessor.class);

  private final ViewProcessor m_viewProcessor;
  private final ISheetMetadataFetcher m_sheetMetadataFetcher;
  private final EventService m_eventService;

  public SheetProcessor(final ViewProcessor viewProcessor,
      final ISheetMetadataFetcher sheetMetadataFetcher,
      final EventService eventService) {
    m_viewProcessor = viewProcessor;
    m_sheetMetadataFetcher = sheetMetadataFetcher;
    m_eventService = eventService;
  }

  /**
   * Processess all views in the given sheet, looking for new and (potentially)
   * dropped marks in each view.
   *
   * @param sheetIdentifier The sheet to process.
   * @param sheetOwnerUser  The user that owns the sheet.
   * @param session         A VQLSession with which to reach out to VQL service.
   * @throws Exception If anything goes wrong while processing the sheet.
   */
  public void processSheet(final SheetIdentifier sheetIdentifier,
      final IRemoteAuthenticatedUser sheetOwnerUser,
      final IDataMonitoringVQLSession session) throws Exception {
    LOGGER.debug("Processing {}.", sheetIdentifier);
    try {
      final Set<ViewIdentifier> viewIdentifiers =
          m_sheetMetadataFetcher.fetchViewIdentifiers(sheetIdentifier, session);
      final String logMsg = String.format("Found %d views in %s.",
          viewIdentifiers.size(), sheetIdentifier);
      // A sheet with no views is logged as a warning. Otherwise the count is logged at debug
      // level.
      if (viewIdentifiers.isEmpty()) {
        LOGGER.warn(logMsg);
      } else {
        LOGGER.debug(logMsg);
      }

      // Views are processed one after another. The first exception stops the remaining views of
      // this sheet.
      for (final ViewIdentifier viewIdentifier : viewIdentifiers) {
        m_viewProcessor.processView(viewIdentifier, sheetOwnerUser, session);
      }
    } catch (final Exception ex) {
      // This also covers failures while fetching view identifiers. The event is recorded before
      // rethrowing, so the caller still sees the original exception.
      m_eventService.recordSheetProcessingFailed(sheetIdentifier, ex);
      // Propagate the exception to the caller.
      throw ex;
    }
  }
}
