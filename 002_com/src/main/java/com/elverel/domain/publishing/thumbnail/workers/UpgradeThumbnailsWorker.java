package com.elverel.domain.publishing.thumbnail.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.ImageData;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.workers.DataengineDependentWorker;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This piece executes as a worker in the background jobs framework
 * 
 */
@Component
public class UpgradeThumbnailsWorker extends DataengineDependentWorker {

    /**
     * Minimum width in pixels of a high-resolution thumbnail. A stored thumbnail 299 pixels wide
     * is regenerated; one 300 or wider is left alone.
     */
    private static final int HIGH_RESOLUTION_THUMBNAIL_SIZE = 300;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;
    protected final Logger m_logger = LoggerFactory.getLogger(UpgradeThumbnailsWorker.class);
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;

    /**
     * Constructor that will be called by Spring to construct an Upgrade Thumbnails Worker
     *
     * @param backgroundJobService The IBackgroundJobService that will to run this Worker
     * @param workbookService The IWorkbookService used to read existing workbook thumbnails
     * @param dataengineService The IDataEngineService
     * @param app application configuration for features
     * @param i18nService The IInternationalizationService for language resolution
     * @param workbookSessionRenderingService The WorkbookSessionRenderingService that regenerates workbook thumbnails
     */
    @Autowired
    public UpgradeThumbnailsWorker(IBackgroundJobService backgroundJobService,
                                   IWorkbookService workbookService,
                                   IAuthorizationService authorizationService,
                                   IDataEngineService dataengineService,
                                   IAppConfig app,
                                   IInternationalizationService i18nService,
                                   WorkbookSessionRenderingService workbookSessionRenderingService) {

        super(backgroundJobService, dataengineService, app, i18nService);
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_workbookSessionRenderingService = workbookSessionRenderingService;
    }

    /**
     * @return Indicating that this job should not run if a site is in a Suspended state
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        return false;
    }

    /**
     * Regenerates a workbook's thumbnails only when the stored one is narrower than the
     * high-resolution size. args[0] is a List of repository URL then Integer site id.
     */
    @Override
    @Instrumented("worker.upgradeThumbnails.execute")
    @Trace(dispatcher = true, metricName = "worker.upgradeThumbnail.execute")
    public void executeWithDataengine(Object... args) throws Exception {
        List<Object> argsAsList = (List<Object>) args[0];
        String repositoryUrl = (String) argsAsList.get(0);
        // Unboxing happens before the try block, so a null site id throws and fails the job rather
        // than being logged.
        int siteId = (Integer) argsAsList.get(1);
        // A null or missing flag counts as disabled, and the job then does nothing.
        if (Boolean.TRUE.equals(m_app.getBool("features.RefreshWorkbookThumbnails"))) {
            try {
                m_logger.info("Checking thumbnail size for " + repositoryUrl + " on site " + siteId);
                IAuthenticatedUser siteUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
                ImageData imageData = m_workbookService.getWorkbookThumbnail(siteUser, repositoryUrl);
                byte[] rawBytes = imageData.getData();
                InputStream is = new ByteArrayInputStream(rawBytes);
                BufferedImage image = ImageIO.read(is);
                if (image.getWidth() < HIGH_RESOLUTION_THUMBNAIL_SIZE ) {
                    m_logger.info("Upgrading thumbnail for " + repositoryUrl + " on site " + siteId);
                    // Renders as the site's service process user. It passes null for the language
                    // code instead of the job's resolved language.
                    m_workbookSessionRenderingService.refreshThumbnailsForWorkbook(siteUser, repositoryUrl, null);
                }
                m_logger.info("Finished processing thumbnail " + repositoryUrl + " on site " + siteId);
            }
            catch (Exception e) {
                m_logger.error(e.getLocalizedMessage());
            }
        }

    }

    /**
     * This worker never queues follow-up work; tasks handed to it are dropped.
     */
    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Do not add new work to the backgrounder
        return;
    }

    /**
     * @see com.elverel.domain.extracts.workers.DataengineDependentWorker#getImplementedJobType()
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.UpgradeThumbnails;
    }

}
