/*
 * Drives sheet selection for a whole pod or for one site. updateMonitoredSheets lists the active
 * sites that have Data Monitoring enabled, sorted by id. It then deletes stored sheets for any
 * site that has them but is not in that list. After that it runs the SheetSelector on each listed
 * site and folds each result into a PodStatistics, which is logged at the end.
 * updateMonitoredSheetsForSite checks a single site and either selects its sheets or deletes them.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.google.common.collect.Sets;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.datamonitoring.DataMonitoringConfigsInMonolith;
import com.elverel.recommendations.datamonitoring.db.MonitoredSheetsSerializer;

import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Selects the sheets of sites monitored in the Data Monitoring database.
 */
@Component
public class SheetSelectionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SheetSelectionService.class);

    private final DataMonitoringConfigsInMonolith m_configs;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final SheetSelector m_siteMonitoredSheetSelector;
    private final MonitoredSheetsSerializer m_monitoredSheetsSerializer;

    @Autowired
    public SheetSelectionService(DataMonitoringConfigsInMonolith configs,
                          ISiteService siteService,
                          IAuthorizationService authorizationService,
                          SheetSelector siteMonitoredSheetSelector,
                          MonitoredSheetsSerializer monitoredSheetsSerializer) {
        m_configs = configs;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_siteMonitoredSheetSelector = siteMonitoredSheetSelector;
        m_monitoredSheetsSerializer = monitoredSheetsSerializer;
    }

    /**
     * Selects sheets to monitor for all the sites in a pod.
     * @return (total number of sites, total number of sheets) updated
     */
    public Pair<Integer, Integer> updateMonitoredSheets() {
        // Timing starts before the site listing and the cleanup, so the pod processing time covers
        // both as well as the selection.
        final Instant startTime = Instant.now();
        LOGGER.info("Start selecting sheets for all sites.");
        List<ISite> monitoredSites = getMonitoredSites();
        LOGGER.info("Number of monitored sites = {}.", monitoredSites.size());
        // Cleanup runs before selection and treats the already filtered list as the set of sites
        // to keep.
        unmonitorDisabledSites(monitoredSites);
        PodStatistics podStatistics = new PodStatistics();
        for(ISite site : monitoredSites) {
            Logging.setCurrentSite(site);
            // A failure on one site is logged and skipped, and that site adds nothing to
            // podStatistics. Because of this, getTotalSites can be smaller than
            // monitoredSites.size().
            try {
                SelectionStatistics selectionStatistics = m_siteMonitoredSheetSelector.updateSelectedSheets(site);
                podStatistics.addSite(selectionStatistics);
            } catch (Exception ex) {
                LOGGER.error(Logging.format("Error while selecting sheets for site"), ex);
            } finally {
                Logging.clearCurrentSite();
            }
        }
        LOGGER.info("Finished selecting sheets for {} sites.", monitoredSites.size());
        podStatistics.setPodProcessingTime(Duration.between(startTime , Instant.now()));
        new PodStatisticsWriter().write(podStatistics);
        // Returns the number of sites that succeeded and the sum of selected counts across all
        // sources. For example, 4 successful sites with selections {A=3, B=2} give (4, 5).
        return Pair.of(podStatistics.getTotalSites(),
                podStatistics.getSelectedBySourceId().values().stream().mapToInt(Integer::intValue).sum());
    }

    /**
     * Selects sheets to monitor for a specific site
     * @param siteId the id of the site for which sheets to monitor are selected
     * @return total number of sheets for the site
     */
    public int updateMonitoredSheetsForSite(int siteId) {
        // The site lookup is outside the try, so a failed lookup propagates to the caller before
        // any current site is set. A selector failure also propagates, but only after the finally
        // block clears the site.
        ISite site = m_siteService.getSite(
            m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
        Logging.setCurrentSite(site);
        try {
            int numberOfMonitoredSheets = 0;
            if (isSiteValidForDataMonitoring(site)) {
                numberOfMonitoredSheets = m_siteMonitoredSheetSelector.updateSelectedSheets(site).getSelectedSheetCount();
            } else {
                // An inactive or disabled site has all its stored sheets deleted, and the method
                // reports 0.
                unmonitorSite(site.getId(), site.getLuid());
            }
            return numberOfMonitoredSheets;
        } finally {
            Logging.clearCurrentSite();
        }
    }

    private List<ISite> getMonitoredSites() {
        IAuthenticatedUser xSiteServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // Sorting by id keeps the processing order the same from run to run.
        return m_siteService.getSites(xSiteServiceProcessUser, 0, Integer.MAX_VALUE).stream()
                .filter(this::isSiteValidForDataMonitoring)
                .sorted(Comparator.comparingInt(ISearchServiceItem::getId))
                .collect(Collectors.toList());
    }

    private boolean isSiteValidForDataMonitoring(ISite site) {
        // Status is checked first, so the config lookup is made only for active sites.
        boolean isSiteActive = site.getStatus() == ISite.Status.active;
        if (!isSiteActive) {
            LOGGER.info(Logging.formatSite(site) + " - Site status is {}.", site.getStatus().toString());
            return false;
        } else {
            boolean enabled = m_configs.isDataMonitoringEnabled(null, site.getLuid());
            LOGGER.info(Logging.formatSite(site) + " - Site status is {} and has Data Monitoring {}.",
                    site.getStatus().toString(), enabled ? "enabled" : "disabled");
            return enabled;
        }
    }

    private void unmonitorDisabledSites(List<ISite> monitoredSites) {
        Set<Integer> monitoredSiteIds = monitoredSites.stream().map(ISearchServiceItem::getId).collect(Collectors.toSet());
        // Sets.difference gives a view of the stored site ids minus the kept ids. For example,
        // stored {1, 2, 5} and kept {1, 2} yield {5}.
        Set<Integer> unmonitoredSiteIds = Sets.difference(m_monitoredSheetsSerializer.selectSiteIds(), monitoredSiteIds);

        LOGGER.info("Removing monitored sheets for {} sites that have monitored sheets and where data monitoring is disabled.", unmonitoredSiteIds.size());

        for(int siteId : unmonitoredSiteIds) {
            // Each removal has its own try, so one failing site does not stop the others from
            // being removed.
            try {
                unmonitorSite(siteId, getSiteLuid(siteId));
            } catch (Exception ex) {
                LOGGER.error(String.format("Caught exception while removing monitoring sheets for unmonitored site %s", siteId), ex);
            }
        }
    }

    /**
     * The luid is looked up only for log text. A site that cannot be read, such as a deleted one,
     * yields "UNKNOWN" instead of failing the removal.
     */
    private String getSiteLuid(int siteId) {
        try {
            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
            return site.getLuid();
        } catch(Exception e) {
            LOGGER.info(String.format("Caught exception while looking up luid for site %s. This could be because" +
                    " the site has been deleted.  The luid is needed for logging only so the exception is being ignored.", siteId), e);
            return "UNKNOWN";
        }
    }

    private void unmonitorSite(int siteId, String siteLuid) {
        LOGGER.info(Logging.formatSite(siteId, siteLuid)
                + " - Site is disabled for Data Monitoring. Removing all sheets for site.");
        // Deletion uses only the numeric id; siteLuid appears only in the log line above.
        m_monitoredSheetsSerializer.deleteAllSheetsForSite(siteId);
    }
}
