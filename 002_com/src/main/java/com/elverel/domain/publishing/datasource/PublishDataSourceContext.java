package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.DatasourceExtractInfo;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.publishing.datasource.keychain.IPublishDatasourceKeychain;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext;
import com.elverel.domain.publishing.workbook.PublishingPostProcessingContext;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;
import java.util.Set;

/**
 * Per-publish state for one datasource publish. Most fields start empty and are filled once by a
 * later step. Each setter asserts the field is still unset, but that check only runs with
 * assertions enabled; without them a second call replaces the value.
 */
public class PublishDataSourceContext extends PublishingContext<PublishDatasourceParams, IAuthenticatedUser, LanguageCode> implements IPublishingValidationExistingContext{

    private final IPublishingPostProcessingContext m_postProcessingContext;

    private Optional<DatasourceExtractInfo> m_datasourceExtractInfo = Optional.empty();
    private Optional<IReducedResourcePublishingService.IUploadResult> m_uploadResult = Optional.empty();
    private Optional<IDatasource> m_existingDataSource = Optional.empty();
    private Optional<ISite>m_site = Optional.empty();
    private Optional<IPublishDatasourceKeychain> m_publishingKeychain;
    /**
     * This field uses null, not Optional.empty(), to mean "not set". The getter can return null,
     * and setting it to null leaves it settable again.
     */
    private Set<String> m_localWebdataconnectors = null;
    private Optional<IProject> m_project = Optional.empty();

    public PublishDataSourceContext(PublishDatasourceParams parameters, IAuthenticatedUser user, LanguageCode language) {
        super(parameters, user, language);
        m_postProcessingContext = new PublishingPostProcessingContext();
        // The keychain starts empty, so getPublishingKeychain() returns null until
        // setPublishingKeychain is called.
        m_publishingKeychain = Optional.empty();
    }

    /**
     * Gets the post processing context that contains arguments to fire post processing actions.
     *
     * @return The post processing context object
     */
    public IPublishingPostProcessingContext getPostProcessingContext() {
        return m_postProcessingContext;
    }

    /**
     * Get the datasourceExtractInfo Object
     *
     * @return The DatasourceExtractInfo object.
     */
    public Optional<DatasourceExtractInfo> getDatasourceExtractInfo() {
        return m_datasourceExtractInfo;
    }

    /**
     * Set the datasourceExtractInfo object
     *
     * @param datasourceExtractInfo Datasource Extract Information
     * @return this. PublishDataSourceContext
     */
    public PublishDataSourceContext setDatasourceExtractInfo(DatasourceExtractInfo datasourceExtractInfo) {
        // Passing null stores empty, so the "already set" check still lets a later call set the
        // value.
        assert !m_datasourceExtractInfo.isPresent() :"datasourceExtractInfo is already set";
        m_datasourceExtractInfo = Optional.ofNullable(datasourceExtractInfo);
        return this;
    }

    /**
     * Get the uploadResult Object
     *
     * @return The IUploadResult object.
     */
    public Optional<IReducedResourcePublishingService.IUploadResult> getUploadResult() {
        return m_uploadResult;
    }

    /**
     * Set the uploadResult object
     *
     * @param uploadResult The upload Result Information
     * @return this. PublishDataSourceContext
     */
    public PublishDataSourceContext setUploadResult(IReducedResourcePublishingService.IUploadResult uploadResult) {
        assert !m_uploadResult.isPresent() : "uploadResult is already set";
        m_uploadResult = Optional.ofNullable(uploadResult);
        return this;
    }

    /**
     * Retrieves the existing Datasource for update operations if it exists
     *
     * @return The existing Datasource object.
     */
    public Optional<Datasource> getExistingDataSourceEntity() {
        if (!m_existingDataSource.isPresent()) {
            return Optional.empty();
        }

        // The structural object is cast to Datasource. An object of another type throws
        // ClassCastException; a null object gives empty.
        return Optional.ofNullable((Datasource) m_existingDataSource.get().getStructuralObject());
    }

    /**
     * Retrieves the existing Datasource for update operations if it exists
     *
     * @return The existing Datasource object.
     */
    public Optional<IDatasource> getExistingDataSource() {
        return m_existingDataSource;
    }

    /**
     * Set the existing Datasource object
     *
     * @param existingDataSource The existing DataSource
     * @return this. PublishDataSourceContext
     */
    public PublishDataSourceContext setExistingDataSource(Optional<IDatasource> existingDataSource) {
        // Unlike the other setters, this one stores the Optional as given, so the argument must be
        // non-null. Empty means a new publish; present means an update.
        assert !m_existingDataSource.isPresent() :"existingDataSource is already set";
        m_existingDataSource = existingDataSource;
        return this;
    }

    /**
     * Retrieves the site associated with the Datasource publish operation
     *
     * @return The Site object.
     */
    public Optional<ISite> getSite() {
        return m_site;
    }

    /**
     * Set the site object
     *
     * @param site The site
     * @return this. PublishDataSourceContext
     */
    public PublishDataSourceContext setSite(ISite site) {
        assert !m_site.isPresent() : "site is already set";
        m_site = Optional.ofNullable(site);
        return this;
    }

    /**
     * @return keychain for passing embedded datasource passwords externally
     */
    public IPublishDatasourceKeychain getPublishingKeychain() {
        // Returns null rather than Optional when no keychain was set, so callers must null-check.
        return m_publishingKeychain.orElse(null);
    }

    /**
     *
     * @param publishingKeychain -  keychain for passing embedded datasource passwords externally
     */
    public PublishDataSourceContext setPublishingKeychain(IPublishDatasourceKeychain publishingKeychain) {
        assert !m_publishingKeychain.isPresent() : "IPublishDatasourceKeychain can be set only once";
        m_publishingKeychain = Optional.ofNullable(publishingKeychain);
        return this;
    }

    public Set<String> getLocalWebdataconnectors() {
        return m_localWebdataconnectors;
    }

    public PublishDataSourceContext setLocalWebdataconnectors(Set<String> localWebdataconnectors) {
        assert m_localWebdataconnectors == null :"localWebdataconnectors is already set";
        m_localWebdataconnectors = localWebdataconnectors;
        return this;
    }

    /**
     * Retrieves the project associated with the Datasource publish operation
     *
     * @return The Project object.
     */
    public Optional<IProject> getProject() {
        return m_project;
    }

    /**
     * Set the project object
     *
     * @param project The project
     * @return this. PublishDataSourceContext
     */
    public PublishDataSourceContext setProject(IProject project) {
        assert !m_project.isPresent() : "project is already set";
        m_project = Optional.ofNullable(project);
        return this;
    }
    @Override
    public Metrics getMetrics() {
        return getInput().getMetrics();
    }

    @Override
    public boolean isOverwrite() {
        // The params hold the negated flag, so overwrite is allowed unless noOverwrite is set.
        return !getInput().isNoOverwrite();
    }

    @Override
    public String getRevision() {
        // Valid only when existingContentPresent() is true; otherwise get() throws
        // NoSuchElementException.
        return m_existingDataSource.get().getRevision();
    }

    @Override
    public boolean existingContentPresent() {
        return m_existingDataSource.isPresent();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.DATASOURCE;
    }

    @Override
    public String getExistingContentName() {
        // Same precondition as getRevision(): an existing datasource must be set.
        return getExistingDataSource().get().getName();
    }

    @Override
    public int getExistingContentId() {
        // Same precondition as getRevision(): an existing datasource must be set.
        return getExistingDataSource().get().getId();
    }
}
