/*
 * Holds the state of a single workbook publish. The PublishingContext base supplies the input
 * parameters, the user and the language, and this class adds the locale and a post-processing
 * context, both fixed at construction. It also has slots that steps of the publish fill in through
 * fluent setters, and most of those setters assert they are only set once. Getters turn unset
 * values into defaults: an empty string, false, or null. The existing-workbook slot answers the
 * base-class questions about overwriting, revision and the existing content.
 */
package com.elverel.domain.publishing.workbook;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.publishing.orchestration.api.PublishingContext;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.LocalDataInfo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class PublishWorkbookContext
        extends PublishingContext<PublishWorkbookParams, IAuthenticatedUser, LanguageCode>
        implements IPublishWorkbookContext, IPublishWorkbookContextBuilder {
    /**
     * Each context creates its own post-processing context, and it is never replaced, so every
     * caller of getPostProcessingContext sees the same instance.
     */
    private final IPublishingPostProcessingContext m_postProcessingContext;
    private final LocaleCode m_locale;

    private ISite m_site;
    private Optional<IWorkbook> m_existingWorkbook;
    private List<DatasourceInfo> m_datasourceInfoList;
    private LocalDataInfo m_localDataInfo;
    private Optional<IPublishingKeychain> m_publishingKeychain;
    private String m_workbookVersion;
    private String m_workbookDefaultView;
    private Optional<Boolean> m_calculateChecksum;
    private ThumbnailCreationStrategy m_thumbnailCreationStrategy;
    private IContainerParams m_containerParams;

    public PublishWorkbookContext(PublishWorkbookParams workbookParams, IAuthenticatedUser authUser,
                                  LanguageCode languageCode, LocaleCode locale) {
        super(workbookParams, authUser, languageCode);

        // A null locale throws NullPointerException here, before any other field is set.
        m_locale = Objects.requireNonNull(locale);

        // Optional and list fields start empty instead of null, so the once-only asserts can call
        // isPresent and isEmpty without null checks.
        m_existingWorkbook = Optional.empty();
        m_datasourceInfoList = Lists.newArrayList();
        m_calculateChecksum = Optional.empty();
        m_publishingKeychain = Optional.empty();

        m_postProcessingContext = new PublishingPostProcessingContext();
    }

    @Override
    public LanguageCode getLanguageCode() {
        return super.getLanguageCode();
    }

    @Override
    public IPublishingPostProcessingContext getPostProcessingContext() {
        return m_postProcessingContext;
    }

    @Override
    public LocaleCode getLocale() {
        return m_locale;
    }

    @Override
    public ISite getSite() {
        return m_site;
    }

    @Override
    public PublishWorkbookContext setSite(ISite site) {
        // Checks both that the site was unset and that the argument is non-null. Like every assert
        // here, it runs only with assertions enabled; otherwise a second call just replaces the
        // value.
        assert m_site == null && site != null : "site is already set";
        m_site = site;
        return this;
    }

    @Override
    public IPublishingKeychain getPublishingKeychain() {
        // Returns null both when the keychain was never set and when it was set to null.
        return m_publishingKeychain.orElse(null);
    }

    @Override
    public PublishWorkbookContext setPublishingKeychain(IPublishingKeychain publishingKeychain) {
        assert !m_publishingKeychain.isPresent() : "IPublishingKeychain can be set only once";
        // Because of ofNullable, setting null leaves the slot empty, so a later call still passes
        // the once-only assert.
        m_publishingKeychain = Optional.ofNullable(publishingKeychain);
        return this;
    }

    @Override
    public List<DatasourceInfo> getDatasourceInfoList() {
        return m_datasourceInfoList;
    }

    @Override
    public PublishWorkbookContext setDatasourceInfoList(List<DatasourceInfo> datasourceInfoList) {
        // The check fails if entries were already added to the initial list through the getter.
        // The given list itself is stored, and later changes to it show through the getter.
        assert m_datasourceInfoList.isEmpty() && datasourceInfoList != null :
                "Data source info list cannot be null and must not be already set";
        m_datasourceInfoList = datasourceInfoList;
        return this;
    }

    @Override
    public LocalDataInfo getLocalDataInfo() {
        return m_localDataInfo;
    }

    /**
     * Unlike most setters here, this one has no once-only check and accepts null.
     */
    public PublishWorkbookContext setLocalDataInfo(LocalDataInfo localDataInfo) {
        m_localDataInfo = localDataInfo;
        return this;
    }

    @Override
    public String getWorkbookVersion() {
        // Unset becomes "", so callers never get null.
        return Strings.nullToEmpty(m_workbookVersion);
    }

    @Override
    public PublishWorkbookContext setWorkbookVersion(String workbookVersion) {
        // Rejects both null and "".
        assert !Strings.isNullOrEmpty(workbookVersion) : "Workbook version cannot be empty";
        m_workbookVersion = workbookVersion;
        return this;
    }

    @Override
    public String getWorkbookDefaultView() {
        return Strings.nullToEmpty(m_workbookDefaultView);
    }

    @Override
    public PublishWorkbookContext setWorkbookDefaultView(String workbookDefaultView) {
        // Only null is rejected; an empty default view is allowed.
        assert workbookDefaultView != null : "Workbook default view cannot be null";
        m_workbookDefaultView = workbookDefaultView;
        return this;
    }

    @Override
    public Optional<IWorkbook> getExistingWorkbook() {
        return m_existingWorkbook;
    }

    @Override
    public PublishWorkbookContext setExistingWorkbook(Optional<IWorkbook> workbook) {
        // Setting Optional.empty() keeps the slot unset, so the once-only check still lets it be
        // set again.
        assert !m_existingWorkbook.isPresent() : "Existing workbook can be set once";
        m_existingWorkbook = workbook;
        return this;
    }

    @Override
    public Boolean getCalculateChecksum() {
        // Unset reads as false.
        return m_calculateChecksum.orElse(false);
    }

    @Override
    public PublishWorkbookContext setCalculateChecksum(boolean calculateChecksum) {
        assert !m_calculateChecksum.isPresent() : "calculateChecksum is already set";
        // The primitive is boxed and never null, so after one call the slot is always present.
        m_calculateChecksum = Optional.ofNullable(calculateChecksum);
        return this;
    }

    @Override
    public PublishWorkbookContext setThumbnailCreationStrategy(ThumbnailCreationStrategy thumbnailStrategy) {
        assert m_thumbnailCreationStrategy == null : "thumbnailCreationStrategy already set";
        m_thumbnailCreationStrategy = thumbnailStrategy;
        return this;
    }

    @Override
    public ThumbnailCreationStrategy getThumbnailCreationStrategy() {
        return m_thumbnailCreationStrategy;
    }

    @Override
    public IContainerParams getContainerParams() {
        return m_containerParams;
    }

    public PublishWorkbookContext setContainerParams(IContainerParams containerParams) {
        assert m_containerParams == null : "containerParams is already set";
        m_containerParams = containerParams;
        return this;
    }

    @Override
    public Metrics getMetrics() {
        // Metrics come from the input parameters, not from this context.
        return getInput().getMetrics();
    }

    @Override
    public boolean isOverwrite() {
        // Inverts the input flag: noOverwrite=true gives false.
        return !getInput().isNoOverwrite();
    }

    @Override
    public String getRevision() {
        // Returns "" when no existing workbook was set.
        return existingContentPresent() ? getExistingWorkbook().get().getRevision() : "";
    }

    @Override
    public boolean existingContentPresent() {
        return this.getExistingWorkbook().isPresent();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.WORKBOOK;
    }

    @Override
    public String getExistingContentName() {
        // Call only when existingContentPresent() is true; otherwise Optional.get throws
        // NoSuchElementException.
        return getExistingWorkbook().get().getName();
    }

    @Override
    public int getExistingContentId() {
        // Has the same precondition as getExistingContentName.
        return getExistingWorkbook().get().getId();
    }
}
