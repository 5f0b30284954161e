/*
 * Immutable bundle of every option for publishing a workbook, filled through a fluent Builder. A
 * caller gets a Builder from builder(), chains the with methods in any order, then calls build
 * with the workbook name, which copies each builder field into the final fields of a new instance.
 * Values are copied by reference and none are checked, so unset object fields stay null and unset
 * boolean flags stay false. The getters return the stored values unchanged.
 */
package com.elverel.domain.publishing;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public final class WorkbookPublishingParams {

  /**
   * Mutable collector of options. Every with method overwrites one field and returns the same
   * builder, so a later call for the same option wins and calls can be chained.
   */
  public final static class Builder {
    /**
     * Boxed so that an unset project id stays null rather than defaulting to 0, which keeps "no
     * id" distinct from id 0.
     */
    private Integer m_projectId;
    /**
     * Project id, name and parent path are all optional here and independent; nothing in this
     * class checks that they agree or that any is present.
     */
    private String m_projectName;
    private String m_parentProjectPath;
    /**
     * Primitive flags such as this default to false when their with method is never called, so an
     * unset flag cannot be told apart from an explicit false.
     */
    private boolean m_includeFiles;
    private String m_tags;
    private String m_impersonateUserName;
    private String m_impersonateGroupName;
    private boolean m_noOverwrite;
    private boolean m_computeMetadata;
    private boolean m_tabsAllowed;
    private boolean m_denyRawAccess;
    private MultipartFile m_permissionsFile;
    /**
     * Schedule ids are held as a single raw string here, not as a list; nothing in this class
     * splits or validates it.
     */
    private String m_scheduleIds;
    private String m_incrementalScheduleIds;
    private String m_twbUploadId;
    /**
     * The builder takes both an uploaded file here and a separate upload id string; the class does
     * not require either or check that only one is set.
     */
    private MultipartFile m_twbFile;
    private String m_description;
    private String m_oAuthUsername;
    private boolean m_embedOauthCredential;
    private boolean m_autoRefresh;
    private String m_connectionCheckRequiredConnections;
    private boolean m_publishedAllSheets;
    private String m_requestUrl;
    private String m_host;
    /**
     * Set through withCreateWorkbookViewParams and read through getCreateWorkbookViewParams, whose
     * names differ from this field's.
     */
    private List<WorkbookPublishingViewParams> m_workbookPublishingViewParams;
    private KeychainParams m_keychainParams;
    private MetricsParams m_metricsParams;
    private EncryptionKeyId m_encryptionKeyId;
    /**
     * A boxed Boolean, unlike the other flags, so it has three states: null when never set, plus
     * true and false.
     */
    private Boolean m_encryptExtracts;
    private String m_publishingClientMetrics;

    /**
     * Private so that builders come only from WorkbookPublishingParams.builder().
     */
    private Builder() {
    }

    public Builder withProjectId(Integer projectId) {
      this.m_projectId = projectId;
      return this;
    }

    public Builder withProjectName(String projectName) {
      this.m_projectName = projectName;
      return this;
    }

    public Builder withParentProjectPath(String parentProjectPath) {
      this.m_parentProjectPath = parentProjectPath;
      return this;
    }

    public Builder withIncludeFiles(boolean includeFiles) {
      this.m_includeFiles = includeFiles;
      return this;
    }

    public Builder withTags(String tags) {
      this.m_tags = tags;
      return this;
    }

    public Builder withImpersonateUserName(String impersonateUserName) {
      this.m_impersonateUserName = impersonateUserName;
      return this;
    }

    public Builder withImpersonateGroupName(String impersonateGroupName) {
      this.m_impersonateGroupName = impersonateGroupName;
      return this;
    }

    public Builder withNoOverwrite(boolean noOverwrite) {
      this.m_noOverwrite = noOverwrite;
      return this;
    }

    public Builder withComputeMetadata(boolean computeMetadata) {
      this.m_computeMetadata = computeMetadata;
      return this;
    }

    public Builder withTabsAllowed(boolean tabsAllowed) {
      this.m_tabsAllowed = tabsAllowed;
      return this;
    }

    public Builder withDenyRawAccess(boolean denyRawAccess) {
      this.m_denyRawAccess = denyRawAccess;
      return this;
    }

    public Builder withPermissionsFile(MultipartFile permissionsFile) {
      this.m_permissionsFile = permissionsFile;
      return this;
    }

    public Builder withScheduleIds(String scheduleIds) {
      this.m_scheduleIds = scheduleIds;
      return this;
    }

    public Builder withIncrementalScheduleIds(String incrementalScheduleIds) {
      this.m_incrementalScheduleIds = incrementalScheduleIds;
      return this;
    }

    public Builder withTwbUploadId(String twbUploadId) {
      this.m_twbUploadId = twbUploadId;
      return this;
    }

    public Builder withTwbFile(MultipartFile twbFile) {
      this.m_twbFile = twbFile;
      return this;
    }

    public Builder withDescription(String description) {
      this.m_description = description;
      return this;
    }

    public Builder withOAuthUsername(String oAuthUsername) {
      this.m_oAuthUsername = oAuthUsername;
      return this;
    }

    public Builder withEmbedOauthCredential(boolean embedOauthCredential) {
      this.m_embedOauthCredential = embedOauthCredential;
      return this;
    }

    public Builder withAutoRefresh(boolean autoRefresh) {
      this.m_autoRefresh = autoRefresh;
      return this;
    }

    public Builder withConnectionCheckRequiredConnections(String connectionCheckRequiredConnections) {
      this.m_connectionCheckRequiredConnections = connectionCheckRequiredConnections;
      return this;
    }

    public Builder withPublishedAllSheets(boolean publishedAllSheets) {
      this.m_publishedAllSheets = publishedAllSheets;
      return this;
    }

    public Builder withRequestUrl(String requestUrl) {
      this.m_requestUrl = requestUrl;
      return this;
    }

    public Builder withHost(String host) {
      this.m_host = host;
      return this;
    }

    /**
     * Stores the caller's list itself, so changes made to that list after this call, or even after
     * build, show up in the built params.
     */
    public Builder withCreateWorkbookViewParams(List<WorkbookPublishingViewParams> workbookPublishingViewParams) {
      this.m_workbookPublishingViewParams = workbookPublishingViewParams;
      return this;
    }

    public Builder withKeychainParams(KeychainParams keychainParams) {
      this.m_keychainParams = keychainParams;
      return this;
    }

    public Builder withMetricsParams(MetricsParams metricsParams) {
      this.m_metricsParams = metricsParams;
      return this;
    }

    public Builder withEncryptionKeyId(EncryptionKeyId encryptionKeyId) {
      this.m_encryptionKeyId = encryptionKeyId;
      return this;
    }

    /**
     * Accepts null, which returns this option to its unset state.
     */
    public Builder withEncryptExtracts(Boolean encryptExtracts) {
      this.m_encryptExtracts = encryptExtracts;
      return this;
    }

    /**
     * Stored in the publishingClientMetrics field as given; the string is not parsed here.
     */
    public Builder withPublishingClientMetrics(String clientMetrics) {
      this.m_publishingClientMetrics = clientMetrics;
      return this;
    }

    /**
     * The name is supplied here rather than through a with method, so every built instance gets
     * one, though null is not rejected. The builder is not reset, so it can be reused: a second
     * build call with another name yields a separate instance that shares every other value.
     */
    public WorkbookPublishingParams build(String name) {
      return new WorkbookPublishingParams(name, this);
    }
  }

  /**
   * Comes from the build argument, not from a builder field.
   */
  private final String m_name;
  private final Integer m_projectId;
  private final String m_projectName;
  private final String m_parentProjectPath;
  private final boolean m_includeFiles;
  private final String m_tags;
  private final String m_impersonateUserName;
  private final String m_impersonateGroupName;
  private final boolean m_noOverwrite;
  private final boolean m_computeMetadata;
  private final boolean m_tabsAllowed;
  private final boolean m_denyRawAccess;
  /**
   * Uploaded file objects are kept by reference; the class does not read their content.
   */
  private final MultipartFile m_permissionsFile;
  private final String m_scheduleIds;
  private final String m_incrementalScheduleIds;
  private final String m_twbUploadId;
  private final MultipartFile m_twbFile;
  private final String m_description;
  private final String m_oAuthUsername;
  private final boolean m_embedOauthCredential;
  private final boolean m_autoRefresh;
  private final String m_connectionCheckRequiredConnections;
  private final boolean m_publishedAllSheets;
  private final String m_requestUrl;
  private final String m_host;
  private final List<WorkbookPublishingViewParams> m_workbookPublishingViewParams;
  private final KeychainParams m_keychainParams;
  private final MetricsParams m_metricsParams;
  private final EncryptionKeyId m_encryptionKeyId;
  private final Boolean m_encryptExtracts;
  private final String m_publishingClientMetrics;

  /**
   * Reads the builder's private fields directly, which the nested class allows. Each value is
   * taken as it stands when build runs, so later builder changes do not reach this instance except
   * through shared mutable objects such as the view list or the uploaded files.
   */
  private WorkbookPublishingParams(
    String name,
    Builder builder
  ) {
    this.m_name = name;
    this.m_projectId = builder.m_projectId;
    this.m_projectName = builder.m_projectName;
    this.m_parentProjectPath = builder.m_parentProjectPath;
    this.m_includeFiles = builder.m_includeFiles;
    this.m_tags = builder.m_tags;
    this.m_impersonateUserName = builder.m_impersonateUserName;
    this.m_impersonateGroupName = builder.m_impersonateGroupName;
    this.m_noOverwrite = builder.m_noOverwrite;
    this.m_computeMetadata = builder.m_computeMetadata;
    this.m_tabsAllowed = builder.m_tabsAllowed;
    this.m_denyRawAccess = builder.m_denyRawAccess;
    this.m_permissionsFile = builder.m_permissionsFile;
    this.m_scheduleIds = builder.m_scheduleIds;
    this.m_incrementalScheduleIds = builder.m_incrementalScheduleIds;
    this.m_twbUploadId = builder.m_twbUploadId;
    this.m_twbFile = builder.m_twbFile;
    this.m_description = builder.m_description;
    this.m_oAuthUsername = builder.m_oAuthUsername;
    this.m_embedOauthCredential = builder.m_embedOauthCredential;
    this.m_autoRefresh = builder.m_autoRefresh;
    this.m_connectionCheckRequiredConnections = builder.m_connectionCheckRequiredConnections;
    this.m_publishedAllSheets = builder.m_publishedAllSheets;
    this.m_requestUrl = builder.m_requestUrl;
    this.m_host = builder.m_host;
    this.m_workbookPublishingViewParams = builder.m_workbookPublishingViewParams;
    this.m_keychainParams = builder.m_keychainParams;
    this.m_metricsParams = builder.m_metricsParams;
    this.m_encryptionKeyId = builder.m_encryptionKeyId;
    this.m_encryptExtracts = builder.m_encryptExtracts;
    this.m_publishingClientMetrics = builder.m_publishingClientMetrics;
  }

  /**
   * Each call returns a fresh builder with every option unset.
   */
  public static Builder builder() {
    return new Builder();
  }

  public String getName() {
    return m_name;
  }

  public Integer getProjectId() {
    return m_projectId;
  }

  public String getProjectName() {
    return m_projectName;
  }

  public String getParentProjectPath() {
    return m_parentProjectPath;
  }

  public boolean isIncludeFiles() {
    return m_includeFiles;
  }

  public String getTags() {
    return m_tags;
  }

  public String getImpersonateUserName() {
    return m_impersonateUserName;
  }

  public String getImpersonateGroupName() {
    return m_impersonateGroupName;
  }

  public boolean isNoOverwrite() {
    return m_noOverwrite;
  }

  public boolean isComputeMetadata() {
    return m_computeMetadata;
  }

  public boolean isTabsAllowed() {
    return m_tabsAllowed;
  }

  public boolean isDenyRawAccess() {
    return m_denyRawAccess;
  }

  public MultipartFile getPermissionsFile() {
    return m_permissionsFile;
  }

  public String getScheduleIds() {
    return m_scheduleIds;
  }

  public String getIncrementalScheduleIds() {
    return m_incrementalScheduleIds;
  }

  public String getTwbUploadId() {
    return m_twbUploadId;
  }

  public MultipartFile getTwbFile() {
    return m_twbFile;
  }

  public String getDescription() {
    return m_description;
  }

  public String getOAuthUsername() {
    return m_oAuthUsername;
  }

  public boolean isEmbedOauthCredential() {
    return m_embedOauthCredential;
  }

  public boolean isAutoRefresh() {
    return m_autoRefresh;
  }

  public String getConnectionCheckRequiredConnections() {
    return m_connectionCheckRequiredConnections;
  }

  public boolean isPublishedAllSheets() {
    return m_publishedAllSheets;
  }

  public String getRequestUrl() {
    return m_requestUrl;
  }

  public String getHost() {
    return m_host;
  }

  /**
   * Returns the same list stored by the builder, not a copy, so callers that modify it change this
   * instance too.
   */
  public List<WorkbookPublishingViewParams> getCreateWorkbookViewParams() {
    return m_workbookPublishingViewParams;
  }

  public KeychainParams getKeychainParams() {
    return m_keychainParams;
  }

  /**
   * Named getMetricParams, singular, while the builder method is withMetricsParams.
   */
  public MetricsParams getMetricParams() {
    return m_metricsParams;
  }

  public EncryptionKeyId getEncryptionKeyId() {
    return m_encryptionKeyId;
  }

  /**
   * May return null when encryption was never set, so unboxing it straight into a boolean would
   * throw NullPointerException.
   */
  public Boolean getEncryptExtracts() {
    return m_encryptExtracts;
  }

  public String getPublishingClientMetrics() {
    return m_publishingClientMetrics;
  }
}
