/*
 * Base for recommendation trainer job services: it holds the permission checks, site validation
 * and queueing, while subclasses supply the job type, a label for messages and the per-site
 * eligibility rule. The three public entry points narrow the target sites in different ways. All
 * of them end in the private queueJob, which checks the server-wide recommendations flag, adds
 * site ids as job arguments and submits the job. A null or empty site list means all sites.
 * Subclasses read m_app and m_featureService directly and may override isRecommendationsEnabled to
 * add flags.
 */
package com.elverel.domain.content.recommendations;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.IRecommendationsBackgroundJobService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecommendationsBackgroundJobService implements
IRecommendationsBackgroundJobService {
    private static final String RECOMMENDATIONS_ENABLED = "recommendations.enabled";
    private static final String SITE_ROLLOUT_FLAG = "recommendations.feature.rollout";

    protected IAppConfig m_app;
    protected IOnlineFeatureService m_featureService;

    private IBackgroundJobService m_backgroundJobService;
    /**
     * The logger is named after this base class, so log lines from subclasses appear under it.
     */
    private Logger m_logger = LoggerFactory.getLogger(RecommendationsBackgroundJobService.class);
    private ISiteService m_siteService;

    public RecommendationsBackgroundJobService(
            final IBackgroundJobService backgroundJobService,
            final IAppConfig app,
            final IOnlineFeatureService featureService,
            final ISiteService siteService) {
        m_app = app;
        m_backgroundJobService = backgroundJobService;
        m_featureService = featureService;
        m_siteService = siteService;
    }

    /**
     * The admin check comes first; then the caller's site is loaded and must pass isSiteEnabled.
     * The server-wide flag is checked later, inside queueJob.
     */
    @Override
    public void queueJobForCurrentSite(final IAuthenticatedUser user) {
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            m_logger.warn("Only a server admin or site admin can schedule a {} recommendations job against current site",
                    getRecommendationsTypeString());
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        final ISite site = m_siteService.getSite(user, user.getSiteId());

        if (!this.isSiteEnabled(site)) {
            throw new FeatureDisabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED,
                    getRecommendationsTypeString() + "  recommendations job cannot be scheduled "
                            + "because the feature is disable for this site");
        }

        queueJob(Arrays.asList(user.getSiteId()));
    }

    /**
     * Passes null, so queueJob adds no arguments and the job covers all sites. Unlike the other
     * two entry points, no per-site eligibility filter is applied.
     */
    @Override
    public void queueJobForAllSites(final IAuthenticatedUser user) {
        if (!user.isSystemAdmin()) {
            m_logger.warn(
                    "Only a server admin can schedule a {} recommendations job against all sites",
                    getRecommendationsTypeString());
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        queueJob(null);
    }

    @Override
    public void queueJobForSites(final IAuthenticatedUser user, final List<Integer> siteIds) {
        if (!user.isSystemAdmin()) {
            m_logger.warn("Only a server admin can schedule a {} recommendations job against "
                            + "specific sites. Received a request to train siteIds {}",
                    getRecommendationsTypeString(),
                    String.valueOf(siteIds));
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        // An empty list is rejected here because queueJob treats null or empty as all sites, so
        // without this check it would queue an all-sites job.
        if (siteIds == null || siteIds.size() == 0) {
            throw new NotFoundException(CommonErrorCode.SITE_NOT_FOUND,
                    "siteIds is null or empty. " + getRecommendationsTypeString()
                    + " recommendations background job not submitted");
        }

        // Filter invalid site ids
        final List<ISite> validSites = m_siteService.getSitesByIds(user, siteIds);
        // Ids that the site service did not return count as invalid below.
        final List<Integer> validSiteIds =
                validSites.stream().map(s -> s.getId()).collect(Collectors.toList());
        // Example: a request for [1, 2, 9] where sites 1 and 2 are found gives invalid [9], which
        // is logged and dropped.
        final List<Integer> invalidSiteIds = diffSiteListsById(siteIds, validSiteIds);

        if (validSites.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.SITE_NOT_FOUND,
                    "All of the siteIds in " + siteIds.toString()
                            + " are invalid. " + getRecommendationsTypeString()
                            + " recommendations background job not submitted");
        }
        if (!invalidSiteIds.isEmpty()) {
            m_logger.info("Removed invalid siteIds from training: {}", invalidSiteIds.toString());
        }

        // Filter sites that are not enabled for this recommendations type
        final List<ISite> enabledSites = validSites.stream()
                .filter(site -> isSiteEnabled(site))
                .collect(Collectors.toList());
        final List<Integer> enabledSiteIds =
                enabledSites.stream().map(s -> s.getId()).collect(Collectors.toList());
        // Example: valid [1, 2] where only site 2 passes isSiteEnabled gives disabled [1], which
        // is logged and dropped.
        final List<Integer> disabledSiteIds = diffSiteListsById(validSiteIds, enabledSiteIds);
        // Reported as a NotFoundException, but carrying FEATURE_NOT_ENABLED.
        if (enabledSites.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.FEATURE_NOT_ENABLED,
                    "None of the sites in " + validSiteIds.toString()
                            + " are enabled for " + getRecommendationsTypeString()
                            + " recommendations. " + getRecommendationsTypeString()
                            + " recommendations background job not submitted");
        }
        if (!disabledSiteIds.isEmpty()) {
            m_logger.info("Removed siteIds that are disabled for {} recommendations : {}",
                    getRecommendationsTypeString(),
                    disabledSiteIds.toString());
        }

        // Only enabled ids are sent, so the job arguments exclude both invalid and disabled sites.
        queueJob(enabledSiteIds);
    }

    /**
     * Returns the left ids in order, with every occurrence of any id found in the right list
     * removed; a null left list gives null. Example: left [3, 3, 4] and right [3] give [4].
     */
    private List<Integer> diffSiteListsById(final List<Integer> leftIds, final List<Integer> rightIds) {
        if (leftIds == null) {
            return null;
        }
        final List<Integer> difference = new ArrayList<>(leftIds);
        difference.removeAll(rightIds);
        return difference;
    }

    /**
     * The server-wide flag is checked here, after the callers have filtered sites. So when
     * recommendations are off, even a request with valid, enabled sites fails with
     * FEATURE_NOT_ENABLED.
     */
    private void queueJob(final List<Integer> siteIds) {
        if (!isRecommendationsEnabled()) {
            throw new FeatureDisabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED,
                    getRecommendationsTypeString()
                    + " recommendations job cannot be scheduled because the feature is turned off");
        }

        final BackgroundJobParams.Builder builder =
                BackgroundJobParams.builder(getBackgroundJobType());
        // A null or empty list leaves the job without arguments, which the log reports as all
        // sites. Otherwise each site id becomes one job argument.
        if (siteIds == null || siteIds.isEmpty()) {
            m_logger.info("Queueing a background job against all sites");
        } else {
            m_logger.info("Queueing a background job against siteIds {}", siteIds.toString());
            builder.withArgs(siteIds.toArray());
        }
        final IBackgroundJob newJob = m_backgroundJobService.queueJob(builder.build());
        // A null job from the background job service is reported as a duplicate already in
        // progress.
        if (newJob == null) {
            m_logger.error("Could not queue a job since a job already exists in the queue");
            throw new AlreadyExistsException(CommonErrorCode.IN_PROGRESS,
                    "A " + getRecommendationsTypeString()
                    + " recommendations job is currently in progress. Cannot queue a duplicate job.");
        }
    }

    /**
     * Any exception from getBool counts as rollout off. In both subclasses, rollout off makes
     * every site pass the rollout-dependent feature-service check.
     */
    protected boolean isSiteRolloutEnabled() {
        boolean siteRollOut;
        try {
            siteRollOut = m_app.getBool(SITE_ROLLOUT_FLAG);
        } catch (final Exception ex) {
            siteRollOut = false;
        }

        return siteRollOut;
    }

    /**
     * Unlike the rollout flag, no exception from getBool is caught here, so any exception reaches
     * the caller of queueJob.
     */
    protected boolean isRecommendationsEnabled() {
        return m_app.getBool(RECOMMENDATIONS_ENABLED);
    }

    /**
     * Decides whether one site may be trained. queueJobForCurrentSite rejects a failing site, and
     * queueJobForSites drops it.
     */
    protected abstract boolean isSiteEnabled(ISite site);

    protected abstract BackgroundJobType getBackgroundJobType();

    /**
     * Label, "data" or "viz" in the subclasses, inserted into log and exception messages.
     */
    protected abstract String getRecommendationsTypeString();

}
