/*
 * Deletes a list of sites as a background job and reports one progress figure for the whole batch.
 * execute hands each id in siteIdsAsStr to ForEachTargetById, which calls deleteSite with a
 * callback that turns that site's percentage into a batch percentage weighted by site size.
 * sizeOfDeletedSites, siteSizeMap and totalSize come from the caller, and the running total is
 * changed in place. After the loop the serialized result becomes the job's detailed status, and
 * any recorded error fails the job.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.app.vizportal.exceptions.VizportalException;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * Background job worker for deleting a list of sites.
 */
class DeleteSitesWorker implements IAsyncWorker {
    final IAuthenticatedUser user;
    /**
     * Running sum of the sizes of sites already processed, whether they succeeded or failed; it is
     * the baseline that each site's progress is added to.
     */
    final MutableInt sizeOfDeletedSites;
    /**
     * Maps each site id to its size as an Integer, so every id in siteIdsAsStr needs an entry for
     * both the progress math and the finally step.
     */
    final Map siteSizeMap;
    final MutableInt totalSize;
    final List siteIdsAsStr;
    final WebClientSiteAppService service;

    DeleteSitesWorker(final WebClientSiteAppService service, final IAuthenticatedUser user,
                      final MutableInt sizeOfDeletedSites, final Map siteSizeMap,
                      final MutableInt totalSize, final List siteIdsAsStr) {this.service = service;
        this.user = user;
        this.sizeOfDeletedSites = sizeOfDeletedSites;
        this.siteSizeMap = siteSizeMap;
        this.totalSize = totalSize;
        this.siteIdsAsStr = siteIdsAsStr;
    }

    public void execute(final IJobProgressHandler jobProgress) throws Exception {
        final BatchedVoidActionResultViewModel result = ForEachTargetById
                .execute(id -> {
                    try {
                        this.service.m_siteManagementService.deleteSite(user, id, progress -> {
                            service.m_logger.debug("Calculating progress for " + id + " with progress " + progress);
                            // Progress is weighted by the size of each site relative to the total size
                            double numerator = sizeOfDeletedSites.doubleValue() + ((Integer) siteSizeMap.get(id)).intValue() * (progress / 100.0d);

                            // Example: with totalSize 300, 100 already processed and this site at
                            // size 200 and 50 percent, the numerator is 100 + 200 × 0.5 = 200, and
                            // 200 / 300 × 100 = 66.67, which floors to 66.
                            int overallProgress = (int) Math.floor(numerator / totalSize.intValue() * 100);
                            service.m_logger.debug("Setting progress as " + overallProgress);

                            // Clamped to at least 1, so early callbacks on a small first site
                            // never report 0.
                            jobProgress.setProgress(overallProgress < 1 ? 1 : overallProgress);
                        });
                        jobProgress.addNote("Finished deleting site " + id + ".");
                    } catch (Exception e) {
                        jobProgress.addNote("Error deleting site " + id + ". " + e.getMessage());
                        this.service.m_logger.error("Site deletion of site " + id + " failed.", e);
                        // Rethrown after the note and log, so the failure reaches
                        // ForEachTargetById and is not swallowed here.
                        throw e;
                    } finally {
                        // Runs in finally so that a failed site still advances the baseline, and
                        // later sites start their progress from the correct offset.
                        sizeOfDeletedSites.add((Number) siteSizeMap.get(id));
                    }
                }, siteIdsAsStr);
        // The status is set before the error check, so the per-site outcome is recorded even when
        // the job then fails.
        jobProgress.setDetailedStatus(this.service.m_webClientSerializer.serializeResultObject(result));

        // One failed site is enough to fail the whole job with ASYNC_JOB_FAILED.
        if (result.getErrors().size() > 0) {
            throw new VizportalException(VizportalErrorCode.ASYNC_JOB_FAILED);
        }
    }

    @Override
    public IAsyncJob.Type getType() {
        return IAsyncJob.Type.DELETE_SITES;
    }
}
