package com.elverel.recommendations.scheduling;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trains sites one at a time through the subclass's trainSite. trainBySites trains an explicit id
 * list and writes no last-trained records.
 */
public abstract class RecommendationsSiteTrainerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsSiteTrainerBase.class);

    protected final SiteSchedulingStrategyBase m_siteScheduler;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    public RecommendationsSiteTrainerBase(
            SiteSchedulingStrategyBase siteScheduler,
            ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_siteScheduler = siteScheduler;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Attempt to sort the sites as per a predetermined order.
     * <p/>
     * Sites are sorted in the order their IDs first appear in orderedSites.
     */
    private static void sortSitesByExplicitOrder(List<IRemoteSite> sites,
            List<Integer> orderedSites) {
        // A null or empty list is left untouched, and orderedSites is not read.
        if (null == sites || sites.isEmpty()) {
            return;
        }

        // Duplicates are dropped keeping first occurrence, so [5, 2, 5, 8] becomes [5, 2, 8] with
        // positions 0, 1, 2.
        List<Integer> uniqueSiteIds = new ArrayList<Integer>(new LinkedHashSet<Integer>(orderedSites));
        Preconditions.checkState(sites.size() <= uniqueSiteIds.size(), "Expected sites to have fewer items than uniqueSiteIds but %s > %s", sites.size(),
                uniqueSiteIds.size());

        // Each id maps to its position. Ids are unique after dedupe, so toMap cannot meet a
        // duplicate key.
        Map<Integer, Integer> siteOrderMap = IntStream.range(0, uniqueSiteIds.size())
                .boxed()
                .collect(Collectors.toMap(uniqueSiteIds::get, Function.identity()));

        // Sorts in place, so the list passed in must be mutable.
        sites.sort(Comparator.comparingInt(site -> siteOrderMap.get(site.getId())));
    }

    @Instrumented("service.recommendationsLoader.loadAndTrainBySites")
    public void trainBySites(List<Integer> siteIds) {
        Preconditions.checkNotNull(siteIds, "siteIds cannot be null");
        List<Integer> uniqueSiteIds = new ArrayList<Integer>(new LinkedHashSet<Integer>(siteIds));

        // Unknown or disabled ids drop out here, so validSites can be shorter than siteIds.
        List<IRemoteSite> validSites = m_siteScheduler.getSitesByIds(siteIds);
        sortSitesByExplicitOrder(validSites, uniqueSiteIds);

        LOGGER.info("Load and train started for {} sites", validSites.size());
        validSites.forEach(site -> {
            // The trainer's boolean result is ignored, and an exception stops the remaining sites.
            m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> trainSite(site));
        });
        LOGGER.info("Load and train completed for {} sites", validSites.size());
    }

    /**
     * Run the trainer over the passed in site, returning whether it succeeded or not for use in tracking which sites need processing in the trainer queue
     *
     * @param site the site to train
     * @return whether the trainer succeeded locally on valid inputs
     */
    public abstract boolean trainSite(IRemoteSite site);
}
