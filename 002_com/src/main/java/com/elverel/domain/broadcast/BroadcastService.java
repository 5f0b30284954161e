/*
 * Manages broadcasts of views to a public site: it lists, fetches and deletes stored broadcast
 * records, and it publishes a new or replacement broadcast. Every database access goes through the
 * single-site query handler, keyed by the site LUID, and stored entities become client models
 * through the injected function. Publishing logs in with the site's public account and queries its
 * projects. It then uploads a prepared workbook file into the first listed project, applies
 * display options and saves or updates the record. If a step after the upload fails, a workbook
 * uploaded for a new broadcast is deleted again.
 */
package com.elverel.domain.broadcast;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.broadcast.dao.IBroadcastDao;
import com.elverel.domain.broadcast.entity.BroadcastEntity;
import com.elverel.domain.broadcast.entity.BroadcastEntityValue;
import com.elverel.domain.broadcast.exceptions.BroadcastEntityNotFoundException;
import com.elverel.domain.broadcast.exceptions.BroadcastServiceException;
import com.elverel.domain.broadcast.exceptions.UnspecifiedOverwriteException;
import com.elverel.domain.broadcast.publicaccount.IPublicAccountManagementService;
import com.elverel.domain.broadcast.publicaccount.PublicAccountCredentials;
import com.elverel.domain.broadcast.restapi.BroadcastRestApiClient;
import com.elverel.api.rest.viewmodels.ProjectListType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TableauCredentialsType;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.broadcast.vizhub.exceptions.BroadcastViewNotFoundException;
import com.elverel.server.status.reporting.TableauRuntimeException;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides actions for broadcasted workbooks and views.
 *
 */
@Service
public class BroadcastService implements IBroadcastService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastService.class);
    private final IBroadcastDao m_broadcastDao;
    /**
     * The raw REST client is not kept, so every REST call in this class goes through this wrapper.
     */
    private final RestApiClientExceptionHandler m_restApiClient;
    private final IPublicAccountManagementService m_accountService;
    private final WorkbookPreparer m_workbookPreparer;
    private final PublishFinalizer m_publishFinalizer;
    private final VizhubClientFactory m_vizhubClientFactory;
    /**
     * Turns a stored BroadcastEntity into the IBroadcast returned to callers, for lists, single
     * lookups and save results alike.
     */
    private final Function<BroadcastEntity, IBroadcast> m_entityToClientModel;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public BroadcastService(
            IBroadcastDao broadcastDao,
            BroadcastRestApiClient restApiClient,
            IPublicAccountManagementService accountService,
            WorkbookPreparer workbookPreparer,
            PublishFinalizer publishFinalizer,
            VizhubClientFactory vizhubClientFactory,
            Function<BroadcastEntity, IBroadcast> entityToClientModel,
            ISingleSiteQueryHandler queryHandler) {
        m_broadcastDao = broadcastDao;
        m_restApiClient = new RestApiClientExceptionHandler(restApiClient);
        m_accountService = accountService;
        m_workbookPreparer = workbookPreparer;
        m_publishFinalizer = publishFinalizer;
        m_vizhubClientFactory = vizhubClientFactory;
        m_entityToClientModel = entityToClientModel;
        m_singleSiteQueryHandler = queryHandler;
    }

    /** {@inheritDoc} */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public List<IBroadcast> listBroadcastViews(UUID siteLuid) {
        // Runs the lookup scoped to the site and maps each entity found to a client model, keeping
        // the order the DAO returns.
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteLuid.toString(), () ->
                m_broadcastDao.findBySiteLuid(siteLuid).stream()
                        .map(m_entityToClientModel)
                        .collect(Collectors.toList()));
    }

    /** {@inheritDoc} */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @Override
    public IBroadcast getBroadcastView(UUID siteLuid, UUID viewLuid) {
        BroadcastEntity entity = getBroadcastEntity(siteLuid, viewLuid);
        // A missing record gives null rather than an exception, and deleteBroadcastView and
        // putBroadcastView use that null to test whether a broadcast exists.
        return entity == null ? null : m_entityToClientModel.apply(entity);
    }

    /**
     * Returns the entity itself rather than a client model, so saveBroadcastToDb can change that
     * instance in place.
     */
    private BroadcastEntity getBroadcastEntity(UUID siteLuid, UUID viewLuid) {
        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteLuid.toString(), () ->
                m_broadcastDao.findBySiteAndViewLuid(siteLuid, viewLuid));
    }

    /** {@inheritDoc} */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void deleteBroadcastView(UUID siteLuid, UUID viewLuid) {
        IBroadcast broadcastEntity = getBroadcastView(siteLuid, viewLuid);
        // Deleting fails at once when no record exists, so nothing is removed remotely for an
        // unknown view.
        if (broadcastEntity == null) {
            throw new BroadcastEntityNotFoundException("No broadcast entity found under site "+siteLuid +
                    " and view "+viewLuid);
        }
        String workbookRepoUrl = broadcastEntity.getWorkbookRepoUrl();
        // The remote workbook is deleted before the record. If it is already gone remotely, a
        // warning is logged and the record is still removed. Any other failure propagates before
        // the record delete runs.
        try {
            m_vizhubClientFactory.createAuthenticatedClient(siteLuid).deleteWorkbook(workbookRepoUrl);
        } catch (BroadcastViewNotFoundException e) {
            String msg = "The view {} is no longer broadcasting under the site {} in public " +
                    "but exists in the broadcast database. Therefore, proceeding to delete entity in broadcast database.";
            LOGGER.warn(msg, viewLuid, siteLuid);
        }
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteLuid.toString(), () ->
                m_broadcastDao.deleteBySiteAndViewLuid(siteLuid, viewLuid));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBroadcast putBroadcastView(
            IActor actor,
            UUID workbookLuid,
            UUID viewLuid,
            String wbName,
            String viewName,
            Boolean overwrite,
            Boolean showTabs,
            Boolean showBranding) {

        // The account, the existing record and the saved record are all resolved for the actor's
        // site. A site LUID that is not a valid UUID string fails here with
        // IllegalArgumentException.
        UUID siteLuid = UUID.fromString(actor.getSiteLuid());

        // login to Broadcast
        PublicAccountCredentials publicCreds = m_accountService.getPublicAccountCredentials(siteLuid)
                .orElseThrow(() -> new BroadcastServiceException("Broadcast account not found for site " + siteLuid,
                                                                 1650070720));

        // A missing public account has already thrown BroadcastServiceException above. The
        // credentials returned by login carry the site id used for the project query and for the
        // publish.
        TableauCredentialsType creds = m_restApiClient.login(publicCreds.getEmail(), publicCreds.getPassword());
        ProjectListType proj = m_restApiClient.invokeQueryProjects(creds, creds.getSite().getId());

        // The existing record decides both the overwrite check and, on a later failure, whether
        // the uploaded workbook is deleted.
        IBroadcast existingBroadcast = getBroadcastView(siteLuid, viewLuid);

        // A null overwrite flag counts as false. If a broadcast exists and overwrite is null or
        // false, UnspecifiedOverwriteException is thrown before any file is prepared or uploaded.
        boolean calculatedOverwriteValue = Objects.requireNonNullElse(overwrite, false);
        if (!calculatedOverwriteValue && existingBroadcast != null) {
            throw new UnspecifiedOverwriteException("View already broadcasting.");
        }

        File wbFile = m_workbookPreparer.getBroadcastFile(actor, workbookLuid, viewName);
        // Files over 10,000,000 bytes are published in chunks. A 12,000,000-byte file sets
        // chunkedPublish to true, while a file of exactly 10,000,000 bytes does not.
        boolean chunkedPublish = wbFile.length() > 10000000L;

        WorkbookType wb;
        try {
            // The workbook is published under the name "wbName (viewName)", for example "Sales
            // (Map)", into the first project returned by the query.
            wb = m_restApiClient.invokePublishWorkbook(
                creds, creds.getSite().getId(), proj.getProject().get(0).getId(),
                String.format("%s (%s)", wbName, viewName), wbFile, chunkedPublish, calculatedOverwriteValue);
        } finally {
            // The temp file is no longer needed once the publish call returns or fails. A failed
            // delete is only logged, not thrown.
            if (!wbFile.delete()) {
                LOGGER.info("Failed to delete temp workbook file '{}'", wbFile);
            }
        }

        // Every step after the upload runs in this try. A runtime failure in finalizing, building
        // the URL or saving triggers cleanup before the exception is rethrown.
        try {
            // Applies the tab and branding options to the published workbook through the public
            // account, using its content URL.
            m_publishFinalizer.finalizePublish(publicCreds, wb.getContentUrl(), showTabs, showBranding);

            // The public-facing URL comes from the workbook's default view. If that view is
            // missing, the BroadcastServiceException thrown is handled by the catch below.
            BroadcastEntityValue.Builder entityBuilder = BroadcastEntityValue.newBuilder()
                    .setSiteLuid(siteLuid)
                    .setViewLuid(viewLuid)
                    .setWorkbookLuid(workbookLuid)
                    .setBroadcastWorkbookName(wbName)
                    .setBroadcastViewName(viewName)
                    .setBroadcastWorkbookLuid(UUID.fromString(wb.getId()))
                    .setWorkbookRepoUrl(wb.getContentUrl())
                    .setPublicFacingUrl(getPublicFacingUrl(wb));

            // The record is saved only after the remote publish has been finalized.
            return saveBroadcastToDb(siteLuid, viewLuid, entityBuilder);
        } catch (RuntimeException e) {
            LOGGER.warn("Error creating broadcast", e);
            // If a record already existed, the remote workbook is left in place. Only a workbook
            // uploaded for a new broadcast is deleted.
            cleanupFailedBroadcast(siteLuid, wb.getContentUrl(), existingBroadcast != null);
            throw e;
        }
    }

    @Transactional(rollbackFor = Exception.class)
    private IBroadcast saveBroadcastToDb(UUID siteLuid, UUID viewLuid, BroadcastEntityValue.Builder entityBuilder) {
        // Reads the record again to choose between persisting a new entity and updating the
        // existing one.
        BroadcastEntity existingBroadcast = getBroadcastEntity(siteLuid, viewLuid);
        if (existingBroadcast == null) { //if we are not overwriting
            BroadcastEntity entity = entityBuilder.buildBroadcastEntity();
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteLuid.toString(), () -> m_broadcastDao.persist(entity));
            return m_entityToClientModel.apply(entity);
        } else { //if we are updating existing Broadcast entity
            // Copying the existing id keeps the row's identity, so an overwrite changes that row
            // instead of adding a second one.
            BroadcastEntityValue entityValue = entityBuilder.setId(existingBroadcast.getId()).build();
            // The managed entity is changed in place, and this branch makes no explicit persist
            // call.
            existingBroadcast.updateFromValue(entityValue);
            return m_entityToClientModel.apply(existingBroadcast);
        }
    }

    @VisibleForTesting
    void cleanupFailedBroadcast(UUID siteLuid, String contentUrl, boolean isUpdateOfExistingBroadcast) {
        // An overwrite returns here without deleting anything remotely.
        if (isUpdateOfExistingBroadcast) {
            return;
        }
        // A failed delete is only logged, so the caller still rethrows the original publish error
        // rather than this one.
        try {
            m_vizhubClientFactory.createAuthenticatedClient(siteLuid).deleteWorkbook(contentUrl);
        } catch (TableauRuntimeException deleteException) {
            LOGGER.error("Error deleting incomplete Broadcast workbook. TOL site: {}, ContentURL: {}",
                    siteLuid, contentUrl, deleteException);
        }
    }

    @VisibleForTesting
    String getPublicFacingUrl(WorkbookType wb) {
        List<ViewType> views = wb.getViews().getView();

        // Picks the view whose id equals the workbook's default view id. Objects.equals lets null
        // ids compare without throwing.
        ViewType defaultView = views.stream()
                .filter(v -> Objects.equals(v.getId(), wb.getDefaultViewId()))
                .findFirst()
                .orElseThrow(() -> new BroadcastServiceException(
                "unable to find default view of broadcasted workbook", 1507631655));

        // For example, content URL "Sales" and view URL name "Map" give "views/Sales/Map".
        return String.format("views/%s/%s", wb.getContentUrl(), defaultView.getViewUrlName());
    }
}
