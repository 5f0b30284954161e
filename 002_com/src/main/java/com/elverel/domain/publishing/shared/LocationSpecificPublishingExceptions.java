package com.elverel.domain.publishing.shared;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Throws publishing exceptions specific to the container of the content.
 */
@Component
public class LocationSpecificPublishingExceptions
{
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final ILocationService m_locationService;
    /**
     * Protected and non-final, so a subclass can replace it.
     */
    protected Logger m_logger = LoggerFactory.getLogger(LocationSpecificPublishingExceptions.class);

    /**
     * @param publishingExceptionFactory PublishingExceptionFactory
     * @param locationService ILocationService
     */
    @Autowired
    public LocationSpecificPublishingExceptions(PublishingExceptionFactory publishingExceptionFactory,
        ILocationService locationService)
    {
        m_publishingExceptionFactory = publishingExceptionFactory;
        m_locationService = locationService;
    }

    /**
     * Creates an exception for overwriting different content of differing kinds in differing locations.
     * 
     * 
     * @param authenticatedUser user under which security context the call to publishing is done.
     * @param context publishingValidationContext
     * @param containerParams containerInformation
     */
    public void createOverwriteException(
        final IAuthenticatedUser authenticatedUser,
        final IPublishingValidationExistingContext context,
        final IContainerParams containerParams)
    {
        // Content type, name and id come from the context. The container comes from the caller.
        createOverwriteException(authenticatedUser, containerParams, context.getContentType(), context.getLanguageCode(),
            context.getExistingContentName(), context.getExistingContentId());
    }

    /**
     * Creates an exception for overwriting different content of differing kinds in differing locations.
     * 
     * @param authUser user under which security context the call to publishing is done.
     * @param project in which project the existing content is present.
     * @param contentType content type that is checked for overwrite
     * @param language for localization
     * @param contentName name of the content in the project
     * @param contentId id of the content
     */
    public void createOverwriteException(
        final IAuthenticatedUser authUser,
        final IProject project,
        final ContentType contentType,
        final LanguageCode language,
        final String contentName,
        final int contentId)
    {
        // The project is wrapped as a PROJECT container keyed by its id as a decimal string, so it
        // takes the same path as other containers.
        createOverwriteException(authUser, new ContainerParams(
            Integer.toString(project.getId()), ContainerType.PROJECT.name()), contentType, language, contentName, contentId);
    }

    /**
     * Creates an exception for overwriting different content of differing kinds in differing locations.
     * 
     * @param authUser user under which security context the call to publishing is done.
     * @param containerParams container of resource to publish
     * @param contentType type of the resource to publish
     * @param language language for exception message
     * @param contentName resource name
     * @param contentId resource id
     */
    public void createOverwriteException(
        final IAuthenticatedUser authUser,
        final IContainerParams containerParams,
        final ContentType contentType,
        final LanguageCode language,
        final String contentName,
        final int contentId)
    {
        // Runs before the switch, so an unsupported container fails with UNSUPPORTED_RESOURCE even
        // for content types the switch ignores.
        checkIfSupportedContainer(containerParams, language);
        // Nothing is returned despite the name. WORKBOOK and DATASOURCE in a project or personal
        // space always throw, other content types return normally, and a null contentType throws
        // NullPointerException here.
        switch (contentType)
        {
        case WORKBOOK:
            if (containerParams.isContainerProject())
            {
                // The project variant names the containing project, found through the location
                // service by content id and type. The personal-space variant passes no container
                // name.
                throw m_publishingExceptionFactory.buildPublishingOverwriteException(
                    PublishingErrorCode.WORKBOOK_ALREADY_EXISTS_IN_PROJECT,
                    language,
                    106,
                    contentName,
                    m_locationService.getContainerForContent(authUser, new ContentParams(contentId, contentType)).getName());
            }
            else if (containerParams.isContainerPersonalSpace())
            {
                throw m_publishingExceptionFactory.buildPublishingOverwriteException(
                    PublishingErrorCode.WORKBOOK_ALREADY_EXISTS_IN_PERSONAL_SPACE,
                    language,
                    106,
                    contentName);
            }
            // With the base checkIfSupportedContainer this is reached only if neither container
            // test holds, which was already rejected above.
            break;
        case DATASOURCE:
            if (containerParams.isContainerProject())
            {
                // Both datasource variants use the datasource insufficient-permissions error code
                // as their numeric code.
                throw m_publishingExceptionFactory.buildPublishingOverwriteException(
                    PublishingErrorCode.DATA_SOURCE_ALREADY_EXISTS,
                    language,
                    DatasourceErrorCode.DATASOURCE_OVERWRITE_INSUFFICIENT_PERMISSIONS.getErrorCode(),
                    contentName,
                    m_locationService.getContainerForContent(authUser, new ContentParams(contentId, contentType)).getName());
            }
            else if (containerParams.isContainerPersonalSpace())
            {
                throw m_publishingExceptionFactory.buildPublishingOverwriteException(
                    PublishingErrorCode.DATA_SOURCE_ALREADY_EXISTS_IN_PERSONAL_SPACE,
                    language,
                    DatasourceErrorCode.DATASOURCE_OVERWRITE_INSUFFICIENT_PERMISSIONS.getErrorCode(),
                    contentName);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Creates an exception for missing permissions to overwrite content in differing locations.
     * 
     * 
     * @param authUser user under which security context the call to publishing is done.
     * @param project in which project the existing content is present.
     * @param contentType content type that is checked for overwrite
     * @param language for localization
     * @param contentName name of the content in the project
     * @param contentId id of the content
     */
    public void createPermissionDeniedException(
        final IAuthenticatedUser authUser,
        final IProject project,
        final ContentType contentType,
        final LanguageCode language,
        final String contentName,
        final int contentId)
    {
        // Same project-to-container conversion as the overwrite overload.
        createPermissionDeniedException(authUser, new ContainerParams(
            Integer.toString(project.getId()), ContainerType.PROJECT.name()), contentType, language, contentName, contentId);
    }

    /**
     * Creates an exception for missing permissions to overwrite content in differing locations.
     * 
     * @param authUser user under which security context the call to publishing is done.
     * @param containerParams container of the resource to publish
     * @param contentType type of resource to publish
     * @param language language used for exception message
     * @param contentName name of the resource to publish
     * @param contentId id of the resouce to publish
     */
    public void createPermissionDeniedException(
        final IAuthenticatedUser authUser,
        final IContainerParams containerParams,
        final ContentType contentType,
        final LanguageCode language,
        final String contentName,
        final int contentId)
    {
        // Same container check first, so unsupported targets fail before the content type is
        // looked at.
        checkIfSupportedContainer(containerParams, language);
        // Mirrors createOverwriteException but throws permission-denied exceptions. These take no
        // numeric code, and the project variants also name the containing project.
        switch (contentType)
        {
        case WORKBOOK:
            if (containerParams.isContainerProject())
            {
                throw m_publishingExceptionFactory.buildPublishingPermissionDeniedException(
                    PublishingErrorCode.NO_WORKBOOK_OVERWRITE_PERMISSIONS_PROJECT,
                    language, contentName, m_locationService.getContainerForContent(authUser,
                        new ContentParams(contentId, contentType)).getName());
            }
            else if (containerParams.isContainerPersonalSpace())
            {
                throw m_publishingExceptionFactory.buildPublishingPermissionDeniedException(
                    PublishingErrorCode.NO_WORKBOOK_OVERWRITE_PERMISSIONS_PERSONAL_SPACE,
                    language, contentName);
            }
            break;
        case DATASOURCE:
            if (containerParams.isContainerProject())
            {
                throw m_publishingExceptionFactory.buildPublishingPermissionDeniedException(
                    PublishingErrorCode.NO_DATASOURCE_OVERWRITE_PERMISSIONS_PROJECT,
                    language, contentName, m_locationService.getContainerForContent(authUser,
                        new ContentParams(contentId, contentType)).getName());
            }
            else if (containerParams.isContainerPersonalSpace())
            {
                throw m_publishingExceptionFactory.buildPublishingPermissionDeniedException(
                    PublishingErrorCode.NO_DATASOURCE_OVERWRITE_PERMISSIONS_PERSONAL_SPACE,
                    language, contentName);
            }
            break;
        default:
            break;
        }
    }

    /**
     * check if the container is a supported container, throw publishing exception otherwise.
     * 
     * @param containerParams container of content to check
     * @param language language for exception messages
     */
    @VisibleForTesting
    protected void checkIfSupportedContainer(final IContainerParams containerParams, final LanguageCode language)
    {
        // Only project and personal-space containers are accepted. Anything else is logged and
        // rejected as permission denied with UNSUPPORTED_RESOURCE.
        if (!containerParams.isContainerProject() && !containerParams.isContainerPersonalSpace())
        {
            m_logger.error("Unsupported target, can only be set to a project or to a personal space");
            throw m_publishingExceptionFactory.buildPublishingPermissionDeniedException(PublishingErrorCode.UNSUPPORTED_RESOURCE, language);
        }
    }

}
