/*
 * Publishes one datasource entry of a bundle. It loads the entry's resource as a local file,
 * schedules that file's deletion during post-processing, publishes it through the publishing
 * service as the context's authenticated user, and returns the published datasource's identifiers.
 * publish drives the flow, publishDatasource derives the name and delegates, and
 * createPublishDatasourceParams builds the parameters from the bundle context and the user's
 * keychain entry. The three services are injected once through the constructor; everything
 * specific to a call comes from the context and content passed in.
 */
package com.elverel.domain.publishing.bundles.action;

import com.google.common.collect.Sets;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.bundles.PublishBundlesContext;
import com.elverel.domain.publishing.bundles.interfaces.IBundleContent;
import com.elverel.domain.publishing.bundles.interfaces.IContentLoader;
import com.elverel.domain.publishing.bundles.interfaces.IPublishAction;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishBundleDatasourceAction extends PublishBundleActionBase {
    private final IPublishingService m_publishingService;
    private final IContentLoader m_contentLoader;
    private final IKeychainService m_keychainService;

    @Autowired
    public PublishBundleDatasourceAction(IPublishingService publishingService,
            IContentLoader contentLoader,
            IKeychainService keychainService) {
        // Passes DATASOURCE to the base class so this action is tied to datasource content.
        super(ContentType.DATASOURCE);
        m_publishingService = publishingService;
        m_contentLoader = contentLoader;
        m_keychainService = keychainService;
    }
    @PublishingInstrumented(monitorSubCalls = true)
    @Override
    public IPublishActionResult publish(PublishBundlesContext context, IBundleContent content,
            IPublishAction.IDependencyInfoProvider dependencyInfoProvider) throws Exception {
        URI resourceLocation = content.getResourceLocation();
        File datasourceFile = m_contentLoader.loadResourceAsFile(resourceLocation);
        // Cleanup is registered right after loading and before publishing, so the file is still
        // queued for deletion if publishDatasource throws.
        IPublishingPostProcessingContext postProcessingContext = context.getPostProcessingContext();
        // The loaded file is deleted once post-processing runs, whatever the outcome
        postProcessingContext.doAlways(new DeleteFileTask(Arrays.asList(datasourceFile)));

        // Any exception from publishing propagates out of publish, so no result is built.
        IDatasource datasource = publishDatasource(context, content, datasourceFile);

        // The result takes its luid, id, name and repository URL from the datasource the service
        // returned, not from the bundle entry.
        return PublishActionResult.newBuilder(content)
                .setContentLuid(datasource.getLuid())
                .setContentId(datasource.getId())
                .setContentName(datasource.getName())
                .setRepositoryUrl(datasource.getRepositoryUrl())
                .build();
    }

    protected IDatasource publishDatasource(PublishBundlesContext context,
            IBundleContent content,
            File datasourceFile) throws Exception {
        // Only the scheme-specific part of the resource URI is used; for a URI such as
        // bundle:folder/sales.tds that is folder/sales.tds, which getResourceName turns into the
        // published name.
        String datasourceName = getResourceName(content.getResourceLocation().getSchemeSpecificPart());
        PublishDatasourceParams publishDatasourceParams = createPublishDatasourceParams(context,
                datasourceFile,
                datasourceName);

        return m_publishingService.publishDatasource(
                context.getAuthenticatedUser(), publishDatasourceParams);
    }

    private PublishDatasourceParams createPublishDatasourceParams(PublishBundlesContext context,
            File datasourceFile,
            String datasourceName) {
        IAuthenticatedUser authenticatedUser = context.getAuthenticatedUser();
        // The OAuth id is required here because it is unwrapped with get(). The keychain entry
        // found for that id under this user supplies the OAuth username.
        IKeychainEntry keychainEntry = m_keychainService.getKeychainEntryByIdAndUserId(
                authenticatedUser, context.getInput().getOauthId().get());
        String languageCode = context.getLanguageCode().getCode();
        // The metrics carry the caller's user agent and session id with the publish request.
        Metrics publishingMetrics = new Metrics(context.getInput().getUserAgent(), authenticatedUser.getSessionId());
        // This builds the publish request with metadata computing, an embedded OAuth credential,
        // included files and the keychain kept. Tags start as an empty set that keeps insertion
        // order. The path points at the loaded file, which post-processing deletes later.
        return PublishDatasourceParams.Builder.create(publishingMetrics)
                .setPublishingClientType(context.getInput().getPublishingClientType())
                .setDatasourceName(datasourceName)
                .setProjectId(context.getBundlesContainer().getNumericalContainerId())
                .setComputeMetadata(true)
                .setOAuthUsername(keychainEntry.getKeychainUsername())
                .setEmbedOAuthCredential(true)
                .setDiscardKeychain(false)
                .setTdsPath(datasourceFile.getAbsolutePath())
                .setXmlbase(context.getInput().getXmlBase())
                .setIncludeFiles(true)
                .setTags(Sets.newLinkedHashSet())
                .setLanguageCode(languageCode)
                .build();
    }
}
