/*
 * Publishes the sample workbooks, datasources and flows bundled on the classpath into a chosen
 * project, on behalf of a system or site admin. Both public publishSamples overloads first resolve
 * the target project, by ID or by top-level name, and then hand off to a private overload. That
 * overload looks up the caller's language and publishes each kind of sample in a fixed order. Each
 * sample file is copied to a temporary file, passed by path to the publishing service, and deleted
 * afterwards. Every entry point except getPublishingState first checks the ImprovedSamples feature
 * flag.
 */
package com.elverel.domain.samples;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ISamplesService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name, so other beans can select this implementation by that
 * name rather than only by the ISamplesService type.
 */
@Component("VizPortalSamplesService")
public class SamplesService implements ISamplesService
{
    /**
     * All four collaborators are injected once through the constructor and never reassigned.
     */
    private final IPublishingService m_publishingService;
    private final IProjectService m_projectService;
    private final IUserService m_userService;
    private final IAppConfig m_app;

    private static final Logger LOGGER = LoggerFactory.getLogger(SamplesService.class);
    /**
     * Starts false and changes only through setPublishingState. publishSamples neither reads nor
     * updates it.
     */
    private boolean m_isPublishingSamples = false;

    /**
     * Spring builds the bean through this constructor, so every dependency must be available as a
     * bean when the context starts.
     */
    @Autowired
    public SamplesService(
            IPublishingService publishingService,
            IProjectService projectService,
            IUserService userService,
            IAppConfig app)
    {
        m_publishingService = publishingService;
        m_projectService = projectService;
        m_userService = userService;
        m_app = app;
    }

    /**
     * Sets the publishing state of the Samples service.
     *
     * @param state whether samples are being published
     */
    public void setPublishingState(boolean state)
    {
        // The flag is checked before the assignment, so when the feature is off the stored state
        // stays unchanged and the caller gets a FEATURE_NOT_ENABLED error.
        if (!m_app.getBool("features.ImprovedSamples"))
        {
            throw new ForbiddenOperationException(CommonErrorCode.FEATURE_NOT_ENABLED, "Improved Samples are disabled");
        }

        m_isPublishingSamples = state;
        return;
    }

    /**
     * Gets the publishing state of the Samples service.
     *
     * @return whether samples are being published
     */
    public boolean getPublishingState()
    {
        // Unlike the setter, this getter does no feature-flag check, so it returns the last stored
        // value (false by default) even while the feature is disabled.
        return m_isPublishingSamples;
    }

    @Override
    public IProject publishSamples(IAuthenticatedUser user, Integer projectId) throws Exception
    {
        // Checks run before the lookup, so a non-admin gets a permission error instead of learning
        // whether the project exists.
        verifyPermissions(user);

        // Attempt to fetch a project with the given ID
        IProject samplesProject = null;

        try
        {
            samplesProject = m_projectService.getProject(user, projectId);
        } catch (NotFoundException e)
        {
            // Only NotFoundException is translated into an invalid-parameter PROJECT_NOT_FOUND
            // error that names the site. Any other failure from the project service propagates
            // unchanged.
            throw new InvalidParameterException(
                    CommonErrorCode.PROJECT_NOT_FOUND, "Project with ID " + projectId + " not found on site Id " + user.getSiteId());
        }

        return publishSamples(user, samplesProject);
    }

    @Override
    public IProject publishSamples(IAuthenticatedUser user, String projectName) throws Exception
    {
        verifyPermissions(user);

        // Attempt to fetch a top-level project with the given name
        IProject samplesProject = null;

        try
        {
            // Only top-level projects are searched, so a nested project with the same name ends up
            // as PROJECT_NOT_FOUND.
            samplesProject = m_projectService.getTopLevelProjectByName(user, projectName);
        } catch (NotFoundException e)
        {
            throw new InvalidParameterException(CommonErrorCode.PROJECT_NOT_FOUND, "Project name " + projectName +
                    " not found on site Id " + user.getSiteId());
        }

        return publishSamples(user, samplesProject);
    }

    private IProject publishSamples(IAuthenticatedUser user, IProject samplesProject) throws Exception
    {
        // Repeats the public overloads' check, so this method enforces the feature flag and admin
        // role on its own too.
        verifyPermissions(user);

        // The system user ID drives the language lookup here. It is also passed on for the
        // per-workbook locale lookup.
        SystemUserId systemUserId = user.getUser().getSystemUser().getSystemUserId();
        String languageCode = m_userService.getLanguageForSystemUser(systemUserId);
        // One Metrics object, tagged with the SAMPLES client name and the caller's session, is
        // shared by every workbook and datasource publish. Flows do not receive it.
        Metrics metrics = new Metrics(PublishingClientType.SAMPLES.getName(), user.getSessionId());
        // The kinds run strictly in sequence: workbooks, then datasources, then flows. An
        // exception in any step stops the later ones, and nothing here removes items already
        // published.
        publishSampleWorkbooks(
                user,
                samplesProject,
                "classpath*:/serversampleworkbooks/*.twbx",
                systemUserId,
                languageCode,
                metrics);
        publishSampleDatasources(
                user,
                samplesProject,
                "classpath*:/serversampledatasources/*.tdsx",
                languageCode,
                metrics);
        publishSampleFlows(
                user,
                samplesProject,
                "classpath*:/serversampleflows/*.tflx",
                languageCode);

        return samplesProject;
    }

    private void publishSampleWorkbooks(IAuthenticatedUser user, IProject project, String resourcePath, SystemUserId systemUserId, String languageCode, Metrics metrics)
            throws Exception
    {
        Resource[] resources = getResourcesFromPath(resourcePath);

        // Finding no workbook sample is treated as an error rather than a no-op, so datasources
        // and flows are then never attempted.
        if (resources == null || resources.length == 0)
        {
            throw new WorkbookNotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "No sample workbooks were found");
        }

        // Resources are published one at a time in resolver order. The first failure aborts the
        // remaining samples of this kind.
        for (Resource sample : resources)
        {
            publishSampleWorkbook(
                    user,
                    sample,
                    project,
                    systemUserId,
                    languageCode,
                    metrics);
        }
    }

    private void publishSampleDatasources(IAuthenticatedUser user, IProject project, String resourcePath, String languageCode, Metrics metrics)
            throws Exception
    {
        Resource[] resources = getResourcesFromPath(resourcePath);

        if (resources == null || resources.length == 0)
        {
            // A missing datasource set raises a plain NotFoundException with DATASOURCE_NOT_FOUND,
            // a different exception type from the workbook case.
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "No sample datasources were found");
        }

        for (Resource sample : resources)
        {
            publishSampleDatasource(
                    user,
                    sample,
                    project,
                    languageCode,
                    metrics);
        }
    }

    private void publishSampleFlows(IAuthenticatedUser user, IProject project, String resourcePath, String languageCode)
            throws Exception
    {
        Resource[] resources = getResourcesFromPath(resourcePath);

        // An empty flow set fails with FLOW_NOT_FOUND after all workbooks and datasources have
        // already been published.
        if (resources == null || resources.length == 0)
        {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "No sample flows were found");
        }

        for (Resource sample : resources)
        {
            publishSampleFlow(
                    user,
                    sample,
                    project,
                    languageCode);
        }
    }

    private IWorkbook publishSampleWorkbook(IAuthenticatedUser user, Resource sampleResource, IProject project, SystemUserId systemUserId, String languageCode, Metrics metrics)
            throws Exception
    {
        LOGGER.info("Publishing sample workbook " + sampleResource.getFilename() + " to project " + project.getName());
        // The publishing parameters take a filesystem path, and a classpath resource may sit
        // inside an archive, so its bytes are first copied to a real file.
        File tmp = createTemporaryResourceFile(sampleResource, "sample", ".twbx");
        // Only workbook publishing looks up and passes a locale code in addition to the language
        // code.
        String localeCode = m_userService.getLocaleForSystemUser(systemUserId);
        // The project ID is converted to a string and paired with the PROJECT container type name
        // to identify where the workbook goes.
        IContainerParams containerParams = new ContainerParams(Integer.toString(project.getId()), ContainerType.PROJECT.name());
        // The published name is the resource file name without its extension. For example,
        // Sales.twbx is published as Sales, so two samples with the same base name get the same
        // target name.
        PublishWorkbookParams workbookParams = PublishWorkbookParams.Builder
                .create(metrics, PublishingClientType.SAMPLES)
                .withWorkbookName(FilenameUtils.removeExtension(sampleResource.getFilename()))
                .withProjectName(project.getName())
                .withContainerParams(containerParams)
                .withComputeMetadata(true)
                .withDiscardKeychain(true)
                .withTwbPath(tmp.getAbsolutePath())
                .withHost("localhost")
                .withXmlbase("http://localhost")
                .withIncludeFiles(true)
                .withTags(Sets.<String>newLinkedHashSet())
                .withDisplayTabs(true)
                .withLanguageCode(languageCode)
                .withLocaleCode(localeCode)
                .build();

        try
        {
            // The finally block deletes the temporary copy whether the publish returns or throws.
            // The boolean result of delete is ignored, so a failed delete goes unnoticed.
            return m_publishingService.publishWorkbook(user, workbookParams);
        } finally
        {
            tmp.delete();
        }
    }

    private IDatasource publishSampleDatasource(IAuthenticatedUser user, Resource sampleResource, IProject project, String languageCode, Metrics metrics)
            throws Exception
    {
        LOGGER.info("Publishing sample datasource " + sampleResource.getFilename() + " to project " + project.getName());
        File tmp = createTemporaryResourceFile(sampleResource, "sample", ".tdsx");
        // Unlike workbooks, datasources identify the target by the project ID directly and carry
        // the caller's session ID in the parameters.
        PublishDatasourceParams datasourceParams = PublishDatasourceParams.Builder
                .create(metrics)
                .setPublishingClientType(PublishingClientType.SAMPLES)
                .setDatasourceName(FilenameUtils.removeExtension(sampleResource.getFilename()))
                .setProjectId(project.getId())
                .setComputeMetadata(true)
                .setDiscardKeychain(true)
                .setTdsPath(tmp.getAbsolutePath())
                .setXmlbase("http://localhost")
                .setIncludeFiles(true)
                .setWorkgroupSessionId(user.getSessionId())
                .setTags(Sets.<String>newLinkedHashSet())
                .setLanguageCode(languageCode)
                .build();

        try
        {
            return m_publishingService.publishDatasource(user, datasourceParams);
        } finally
        {
            tmp.delete();
        }
    }

    private IFlow publishSampleFlow(IAuthenticatedUser user, Resource sampleResource, IProject project, String languageCode)
            throws Exception
    {
        LOGGER.info("Publishing sample flow " + sampleResource.getFilename() + " to project " + project.getName());
        File tmp = createTemporaryResourceFile(sampleResource, "sample", ".tflx");
        // The flow parameters are passed positionally: the temp file path, project ID, base file
        // name, and the caller's language code, along with the fixed values shown.
        PublishFlowParams flowParams = new PublishFlowParams(
                tmp.getAbsolutePath(),
                project.getId(),
                FilenameUtils.removeExtension(sampleResource.getFilename()),
                "",
                true,
                languageCode,
                "");

        try
        {
            return m_publishingService.publishFlow(user, flowParams);
        } finally
        {
            tmp.delete();
        }
    }

    /**
     * The feature flag is tested before the role, so when the feature is off even admins get
     * FEATURE_NOT_ENABLED. Either a system admin or a site admin passes the role check.
     */
    private void verifyPermissions(IAuthenticatedUser user)
    {
        if (!m_app.getBool("features.ImprovedSamples"))
        {
            throw new ForbiddenOperationException(CommonErrorCode.FEATURE_NOT_ENABLED, "Improved Samples are disabled");
        }

        if (!user.isSystemAdmin() && !user.isSiteAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "the calling user must be a system admin or site admin");
        }
    }

    private Resource[] getResourcesFromPath(String path)
            throws Exception
    {
        // A new resolver is built on each call using this class's class loader. The classpath*:
        // prefix in the patterns makes it gather matches from every classpath root, not just the
        // first.
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(this.getClass().getClassLoader());
        return resolver.getResources(path);
    }

    private File createTemporaryResourceFile(Resource resource, String name, String extension)
            throws Exception
    {
        // Try-with-resources closes the resource stream whether the copy succeeds or fails.
        try (InputStream in = resource.getInputStream())
        {
            // The temp file lands in the default temporary directory with a generated middle part,
            // for example sample followed by digits and then .twbx.
            File file = File.createTempFile(name, extension);
            try (OutputStream out = new FileOutputStream(file))
            {
                IOUtils.copy(in, out);
            } catch (Throwable t)
            {
                file.delete();
                throw t;
            }
            // The caller owns the returned file and must delete it. Each publishSample method does
            // this in its finally block.
            return file;
        }
    }
}
