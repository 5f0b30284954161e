package com.elverel.domain.publishing.shared;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Centralized place for consistency checks on publishing.
 */
@Component
public class ExistingContentConsistencyChecks
{
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final LocationSpecificPublishingExceptions m_locationSpecificPublishingExceptions;

    /**
     * @param publishingExceptionFactory PublishingExceptionFactory
     * @param locationSpecificPublishingExceptions LocationSpecificPublishingExceptions
     */
    @Autowired
    public ExistingContentConsistencyChecks(PublishingExceptionFactory publishingExceptionFactory,
        LocationSpecificPublishingExceptions locationSpecificPublishingExceptions)
    {
        m_publishingExceptionFactory = publishingExceptionFactory;
        m_locationSpecificPublishingExceptions = locationSpecificPublishingExceptions;
    }

    /**
     * Validation of the context for a publishing attempt.
     * 
     * @param authenticatedUser user under which security context the call to publishing is done.
     * @param context context to validate
     * @param workbook workbook that is or is not existing on the server
     * @param containerParams container of the workbook that is or is not existing on the server
     */
    public void checksForWorkbook(final IAuthenticatedUser authenticatedUser,
        final IPublishingValidationExistingContext context,
        final Optional<IWorkbook> workbook,
        final IContainerParams containerParams)
    {
        // An existing workbook goes through the overwrite and revision checks using its server
        // revision. A missing one fails only if the client believed content existed.
        workbook.ifPresentOrElse(existingIWorkbook -> ifExecutePhaseExistingContentPresent(authenticatedUser, context,
            existingIWorkbook.getRevision(), containerParams),
            () -> ifExecutePhaseExistingContentNotPresent(context));
    }

    /**
     * Validation of the context for a publishing attempt.
     * 
     * @param authenticatedUser user under which security context the call to publishing is done.
     * @param context context to validate
     * @param datasource datasource that is or is not existing on the server
     * @param project project of the datasource that is or is not existing on the server
     */
    public void checksForDatasource(final IAuthenticatedUser authenticatedUser,
        final IPublishingValidationExistingContext context,
        final Optional<IDatasource> datasource,
        final IProject project)
    {
        // The project becomes a PROJECT container keyed by its id as a decimal string, then uses
        // the container overload.
        checksForDatasource(authenticatedUser, context, datasource, new ContainerParams(
            Integer.toString(project.getId()), ContainerType.PROJECT.name()));
    }

    /**
     * Validation of the context for a publishing attempt.
     * 
     * @param authenticatedUser user under which security context the call to publishing is done.
     * @param context context to validate
     * @param datasource datasource that is or is not existing on the server
     * @param containerParams container of the datasource that is or is not existing on the server
     */
    public void checksForDatasource(final IAuthenticatedUser authenticatedUser,
        final IPublishingValidationExistingContext context,
        final Optional<IDatasource> datasource,
        final IContainerParams containerParams)
    {
        // Same split as for workbooks: present content is checked against its server revision,
        // absent content only against the client's expectation.
        datasource.ifPresentOrElse(existingIDatasource -> ifExecutePhaseExistingContentPresent(authenticatedUser, context,
            existingIDatasource.getRevision(), containerParams),
            () -> ifExecutePhaseExistingContentNotPresent(context));
    }

    /**
     * Checks existing content during publishing.
     * 
     * @param authenticatedUser user under which security context the call to publishing is done.
     * @param context context to validate
     * @param revision version string of content that is present on the server.
     * @param containerParams container of the content to check
     */
    private void ifExecutePhaseExistingContentPresent(final IAuthenticatedUser authenticatedUser,
        final IPublishingValidationExistingContext context,
        final String revision,
        final IContainerParams containerParams)
    {
        // Content already exists here, so publishing without overwrite is a conflict. For
        // workbooks and datasources createOverwriteException always throws. For other content
        // types it returns, and the checks below still run.
        if (!context.isOverwrite())
        {
            m_locationSpecificPublishingExceptions.createOverwriteException(authenticatedUser, context, containerParams);
        }
        // Overwrite was requested, but the client believed nothing existed while the server has
        // content. Something appeared in between, so this is reported as a concurrent update.
        if (!context.existingContentPresent() && context.isOverwrite())
        {
            throw m_publishingExceptionFactory.buildPublishingConcurrentUpdateException(PublishingErrorCode.CONCURRENT_UPDATE,
                context.getMetrics(), context.getLanguageCode());
        }
        // The client's revision must equal the server's. Any mismatch means the content changed
        // since the client read it. The check only applies when the client believed content
        // existed.
        if (context.existingContentPresent() && !context.getRevision().equals(revision))
        {
            throw m_publishingExceptionFactory.buildPublishingConcurrentUpdateException(PublishingErrorCode.CONCURRENT_UPDATE,
                context.getMetrics(), context.getLanguageCode());
        }
    }

    /**
     * We have determined that no content already exists with the name of the content we're publishing. But the client
     * is in ExistingContentPhase and thinks it should exist.
     * Simple handling: throw conflict
     * 
     * @param context context to validate
     */
    public void ifExecutePhaseExistingContentNotPresent(final IPublishingValidationExistingContext context)
    {
        // Nothing exists on the server, so only a client that expected existing content is
        // rejected. Otherwise this is a plain new publish and passes.
        if (context.existingContentPresent())
        {
            throw m_publishingExceptionFactory.buildPublishingConcurrentUpdateException(PublishingErrorCode.CONCURRENT_UPDATE,
                context.getMetrics(), context.getLanguageCode());
        }
    }

}
