/*
 * Collects the settings for a new VizQL session and turns them into a worker
 * CreateSessionParameters protobuf plus a VizqlSessionAttributes object, then hands both to
 * VizqlSessionManager. Setters write into one or more of several protobuf builders (parameters,
 * workbook info, user info, keychain, workbook metadata, per-sheet attributes) or into
 * m_attributes, and some write into both, so a getter reads from whichever store holds that value.
 * The nested builders are only folded into m_params inside buildParams, which build() calls after
 * the authenticated user and site. An authenticated user must be set before build(); everything
 * else may be left at its default.
 */
package com.elverel.model.vizql.session;

import com.google.common.base.Strings;
import com.vallalor.vizqlworkerservice.proto.v1.Common;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Builder for {@link IImmutableVizqlSession}. Delayed creation of session until explicitly asked to
 * build.
 */
class VizqlSessionBuilder implements IVizqlSessionBuilder {
    /**
     * Session type defaults to a workbook view; buildParams converts whatever is held here to its
     * proto form.
     */
    private VizqlSessionType m_sessionType = VizqlSessionType.WORKBOOK_VIEW;
    /**
     * Assigned in setRetrieveMode, but getRetrieveMode reads the value back from
     * m_workbookMetadata instead.
     */
    private VizqlRetrieveMode m_retrieveMode;
    private final Session.CreateSessionParameters.Builder m_params; // Parameters to send to worker
    /**
     * Nested builders stay separate from m_params until buildParams copies each of them in.
     */
    private final com.vallalor.vizqlworkerservice.proto.v1.Common.WorkbookInfo.Builder m_workbookInfo;
    /**
     * Holds only the fields filled by the setUser* methods; getUserInfo merges them with data from
     * the authenticated user at build time.
     */
    private final com.vallalor.vizqlworkerservice.proto.v1.Common.UserInfo.Builder m_userInfo;
    private final com.vallalor.vizqlworkerservice.proto.v1.Session.KeychainInfo.Builder m_keychainInfo;
    private final com.vallalor.vizqlworkerservice.proto.v1.Session.WorkbookMetadata.Builder m_workbookMetadata;

    private IAuthenticatedUser m_authUser;
    private ISite m_site;
    /**
     * One SheetAttributes builder per sheet name, created lazily by setSheetAttribute and built
     * into m_params only in buildParams.
     */
    private Map<String, Session.SheetAttributes.Builder> m_sheetToAttributesBuilder =
        new HashMap<String, Session.SheetAttributes.Builder>();

    /**
     * Session data kept outside the protobuf; build() passes a copy of it to the session manager.
     */
    private VizqlSessionAttributes m_attributes = new VizqlSessionAttributes();

    /**
     * Empty means no draft; setDraftWorkbook keeps this and m_attributes.m_draftExists in step.
     */
    private Optional<Session.WorkbookDraft> m_draftWorkbook = Optional.empty();

    // Manager used to build VizqlSessions
    private final VizqlSessionManager m_vizqlSessionManager;

    protected VizqlSessionBuilder(VizqlSessionManager manager) {
        m_params = Session.CreateSessionParameters.newBuilder();
        m_workbookInfo = com.vallalor.vizqlworkerservice.proto.v1.Common.WorkbookInfo.newBuilder();
        m_userInfo = com.vallalor.vizqlworkerservice.proto.v1.Common.UserInfo.newBuilder();
        m_keychainInfo = com.vallalor.vizqlworkerservice.proto.v1.Session.KeychainInfo.newBuilder();
        m_workbookMetadata =
            com.vallalor.vizqlworkerservice.proto.v1.Session.WorkbookMetadata.newBuilder();

        m_vizqlSessionManager = manager;
    }

    @Override
    public String getWorkbookName() {
        // Returns the empty string, not null, after setWorkbookName(null), because the proto field
        // stores the mapped value.
        return m_workbookInfo.getName();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookName(String workbookName) {
        // The attributes keep the raw value, including null, while the proto gets the
        // null-to-empty mapped name.
        m_attributes.m_workbookName = workbookName;

        m_workbookInfo.setName(Strings.nullToEmpty(workbookName));
        return this;
    }

    @Override
    public String getWorkbookRevision() {
        return m_attributes.getWorkbookRevision();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookRevision(String revision) {
        // Revision is kept only in the attributes; the published revision is a separate proto
        // field handled below.
        m_attributes.m_workbookRevision = revision;
        return this;
    }

    @Override
    public Integer getPublishedWorkbookRevision() {
        // Read from the worker parameters, unlike getWorkbookRevision, which reads the attributes.
        return m_params.getWorkbookRevision();
    }

    @Override
    public IVizqlSessionBuilder setPublishedWorkbookRevision(Integer revision) {
        m_params.setWorkbookRevision(revision);
        return this;
    }

    @Override
    public Integer getWorkbookId() {
        return m_attributes.m_workbookId;
    }

    @Override
    public IVizqlSessionBuilder
        setWorkbookId(Integer workbookId) {
        m_attributes.m_workbookId = workbookId;
        // A null id clears the proto field rather than setting it, while the attributes still
        // record null, which is what getWorkbookId returns.
        if (workbookId != null) {
            m_workbookInfo.setId(workbookId.intValue());
        } else {
            m_workbookInfo.clearId();
        }
        return this;
    }

    @Override
    public String getWorkbookLuid() {
        return m_attributes.m_workbookLuid;
    }

    @Override
    public IVizqlSessionBuilder setWorkbookLuid(String workbookLuid) {
        m_attributes.m_workbookLuid = workbookLuid;
        // Same null handling as setWorkbookId: null clears the proto LUID.
        if (workbookLuid != null) {
            m_workbookInfo.setLuid(workbookLuid);
        } else {
            m_workbookInfo.clearLuid();
        }
        return this;
    }

    @Override
    public boolean getWorkbookHasRefreshableExtracts() {
        return m_attributes.getWorkbookHasRefreshableExtracts();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookHasRefreshableExtracts(boolean hasExtracts) {
        m_attributes.m_workbookHasRefreshableExtracts = hasExtracts;
        return this;
    }

    @Override
    public Date getWorkbookExtractFullRefreshTime() {
        return m_attributes.getWorkbookExtractFullRefreshTime();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookExtractFullRefreshTime(Date time) {
        m_attributes.m_workbookExtractFullRefresh = time;
        return this;
    }

    @Override
    public Date getWorkbookExtractIncrementalRefreshTime() {
        return m_attributes.getWorkbookExtractIncrementalRefreshTime();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookExtractIncrementalRefreshTime(Date time) {
        m_attributes.m_workbookExtractIncrementalRefresh = time;
        return this;
    }

    @Override
    public boolean getUsePrivateProtocolPools() {
        return m_params.getUsePrivateProtocolPools();
    }

    @Override
    public IVizqlSessionBuilder setUsePrivateProtocolPools(boolean privateProtocolPools) {
        m_params.setUsePrivateProtocolPools(privateProtocolPools);
        return this;
    }

    @Override
    public Common.ResourceLimits getResourceLimits() {
        return m_params.getResourceLimits();
    }

    @Override
    public IVizqlSessionBuilder setResourceLimits(Common.ResourceLimits resourceLimits) {
        // Null clears the proto field, so getResourceLimits then returns the proto default
        // instance.
        if (resourceLimits == null) {
            m_params.clearResourceLimits();
        } else {
            m_params.setResourceLimits(resourceLimits);
        }
        return this;
    }

    @Override
    public IVizqlSessionBuilder setLocale(String locale) {
        m_params.setLocale(locale);
        return this;
    }

    @Override
    public String getLocale() {
        return m_params.getLocale();
    }

    @Override
    public IVizqlSessionBuilder setLanguage(String lang) {
        m_params.setLanguage(lang);
        return this;
    }

    @Override
    public IVizqlSessionBuilder setDefaultLocale(String locale) {
        m_params.setDefaultLocale(locale);
        return this;
    }

    @Override
    public String getDefaultLocale() {
        return m_params.getDefaultLocale();
    }

    @Override
    public IVizqlSessionBuilder setDefaultLanguage(String lang) {
        m_params.setDefaultLanguage(lang);
        return this;
    }

    @Override
    public String getDefaultLanguage() {
        return m_params.getDefaultLanguage();
    }

    @Override
    public String getLanguage() {
        return m_params.getLanguage();
    }

    @Override
    public IVizqlSessionBuilder setPortableSessionConfig(Session.PortableSessionConfig config) {
        // Null clears the portable config in the same way.
        if (config == null) {
            m_params.clearPortableSessionConfig();
        } else {
            m_params.setPortableSessionConfig(config);
        }
        return this;
    }

    @Override
    public Session.PortableSessionConfig getPortableSessionConfig() {
        return m_params.getPortableSessionConfig();
    }

    @Override
    public IAuthenticatedUser getAuthenticatedUser() {
        return m_authUser;
    }

    @Override
    public IVizqlSessionBuilder setAuthenticatedUser(IAuthenticatedUser authUser) {
        m_authUser = authUser;
        return this;
    }

    @Override
    public ISite getSite() {
        return m_site;
    }

    @Override
    public IVizqlSessionBuilder setSite(ISite site) {
        m_site = site;
        return this;
    }

    @Override
    public IVizqlSessionBuilder setSessionFlags(Map<String, Boolean> flags) {
        // putAll merges into the existing map: keys from earlier calls remain unless this map
        // overwrites them.
        m_params.putAllSessionFlags(flags);
        return this;
    }

    @Override
    public Map<String, Boolean> getSessionFlags() {
        return m_params.getSessionFlagsMap();
    }

    @Override
    public IVizqlSessionBuilder setCapabilities(int allowedCapabilities) {
        m_params.setCapabilities(allowedCapabilities);
        return this;
    }

    @Override
    public int getCapabilities() {
        return m_params.getCapabilities();
    }

    @Override
    public IVizqlSessionBuilder setSessionType(VizqlSessionType type) {
        m_sessionType = type;
        return this;
    }

    @Override
    public VizqlSessionType getSessionType() {
        return m_sessionType;
    }

    @Override
    public IVizqlSessionBuilder addPublishedSheet(String sheet) {
        // Appends; repeated calls accumulate sheets, and duplicates are kept.
        m_params.addPublishedSheets(sheet);
        return this;
    }

    /**
     * Creates {@link Common.SiteInfo} for this session. This includes checks for presence.
     * 
     * @return the built site protocol buffer
     */
    private Common.SiteInfo getSiteInfo() {
        // The site id always comes from the authenticated user, so m_authUser must be non-null
        // here; buildParams checks this before calling.
        Common.SiteInfo.Builder siteInfo = Common.SiteInfo.newBuilder();
        siteInfo.setId(m_authUser.getSiteId());

        // Without an ISite only the id is filled, and name, namespace and LUID keep their proto
        // defaults.
        if (m_site != null) {
            siteInfo.setName(m_site.getName());
            siteInfo.setNamespace(m_site.getUrlNamespace());
            siteInfo.setLuid(m_site.getLuid());
        }

        return siteInfo.build();
    }

    /**
     * Creates {@link Common.UserInfo} for this session. This includes checks for presence. Merges
     * with existing UserInfo.
     * 
     * @return the built user protocol buffer
     */
    private Common.UserInfo getUserInfo() {
        // Important: Merge with existing UserInfo (typically set with "setUserXXX" methods)
        Common.UserInfo.Builder userInfo = Common.UserInfo.newBuilder().mergeFrom(m_userInfo.build());
        // Id and name from the authenticated user overwrite whatever the merged builder held; only
        // fields not set below survive from m_userInfo.
        userInfo.setId(m_authUser.getUserId());
        userInfo.setName(m_authUser.getName());

        IUser user = m_authUser.getUser();
        // Friendly name and LUID are set only when a user object is present, and the friendly name
        // also needs a system user.
        if (user != null) {
            ISystemUser systemUser = user.getSystemUser();
            if (systemUser != null) {
                userInfo.setFriendlyName(systemUser.getFriendlyName());
            }

            userInfo.setLuid(user.getLuid());
        }

        // Cookie and web session id are mapped from null to empty before they are set on the
        // proto.
        userInfo.setUserCookie(Strings.nullToEmpty(m_authUser.getSessionToken()));
        userInfo.setWgSessionId(Strings.nullToEmpty(m_authUser.getSessionId()));

        return userInfo.build();
    }

    /**
     * Creates parameters for the session based on current settings.
     * 
     * @return built parameters
     */
    protected Session.CreateSessionParameters buildParams() {
        // Fails fast before anything is written into m_params, because getSiteInfo and getUserInfo
        // both dereference the authenticated user.
        if (m_authUser == null) {
            throw new TableauRuntimeException(
                "IAuthenticatedUser must be always set.",
                new ServerStatusInfo(
                    new TableauErrorCode(1159805985),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }

        m_params.setSessionType(m_sessionType.toProto());
        m_params.setSiteInfo(getSiteInfo());
        m_params.setUserInfo(getUserInfo());
        m_params.setKeychainInfo(m_keychainInfo.build());
        // Each sheet's builder is built fresh on every call; putting the same sheet name again
        // replaces the earlier entry.
        m_sheetToAttributesBuilder.forEach((sheet, attributes) -> {
            m_params.putSheetNameToAttributes(sheet, attributes.build());
        });
        // Passes the builder itself; protobuf builds it into the parameters at this point.
        m_params.setWorkbookInfo(m_workbookInfo);
        // The draft flag always mirrors presence, and the draft message is set only when one
        // exists.
        m_params.setDraftExists(m_draftWorkbook.isPresent());
        if (m_draftWorkbook.isPresent()) {
            m_params.setDraftWorkbook(m_draftWorkbook.get());
        }
        m_params.setWorkbookMetadata(m_workbookMetadata.build());
        // m_params stays mutable after this, so later setter calls followed by another build would
        // produce parameters that include the new values.
        return m_params.build();
    }

    @Override
    public void setSheetAttribute(String sheetName, SheetAttributeNames attributeName,
        String attributeValue) {
        // Both sheet name and value must be non-null, but the attribute name is not checked here.
        if (sheetName == null || attributeValue == null) {
            throw new IllegalArgumentException();
        }

        // Creates the sheet's builder on first use, so attributes for a sheet accumulate across
        // calls.
        if (!m_sheetToAttributesBuilder.containsKey(sheetName)) {
            m_sheetToAttributesBuilder.put(sheetName, Session.SheetAttributes.newBuilder());
        }
        // Keyed by the attribute's enum number; setting the same attribute twice, for example "a"
        // and then "b", leaves "b".
        m_sheetToAttributesBuilder.get(sheetName).putAttrNameToValue(attributeName.getNumber(),
            attributeValue);
    }

    @Override
    public String getSheetAttribute(String sheetName, SheetAttributeNames attributeName) {
        if (sheetName == null) {
            throw new IllegalArgumentException();
        }

        // Null means either the sheet was never given an attribute or this attribute was never set
        // for it.
        if (!m_sheetToAttributesBuilder.containsKey(sheetName)) {
            return null;
        }
        return m_sheetToAttributesBuilder
            .get(sheetName)
            .getAttrNameToValueOrDefault(attributeName.getNumber(), null);
    }

    @Override
    public void setIncrementViewCount(boolean value) {
        m_attributes.m_incrementViewCount = value;
    }

    @Override
    public boolean getIncrementViewCount() {
        return m_attributes.getIncrementViewCount();
    }

    @Override
    public String getWorkbookEmbeddedKeychain() {
        return m_attributes.getWorkbookEmbeddedKeychain();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookEmbeddedKeychain(String value) {
        m_attributes.m_workbookEmbeddedKeychain = value;
        return this;
    }

    @Override
    public Integer getWorkbookEmbeddedAssetId() {
        return m_attributes.getWorkbookEmbeddedAssetId();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookEmbeddedAssetId(Integer assetId) {
        m_attributes.m_workbookEmbeddedAssetId = assetId;
        return this;
    }

    @Override
    public String getLastAdminViewSheetLink() {
        return m_attributes.getLastAdminViewSheetLink();
    }

    @Override
    public IVizqlSessionBuilder setLastAdminViewSheetLink(String lastAdminViewSheetLink) {
        m_attributes.m_lastAdminViewSheetLink = lastAdminViewSheetLink;
        return this;
    }

    @Override
    public IVizqlSessionBuilder setDataAlertSpecificationHash(String hash) {
        m_params.setDataAlertSpecificationHash(hash);
        return this;
    }

    @Override
    public IVizqlSessionBuilder setDataserverPermissions(Map<Integer, Boolean> permissions) {
        // Merges with earlier permissions; an entry with the same key is overwritten.
        m_params.putAllDataserverPermisions(permissions);
        return this;
    }

    protected VizqlSessionAttributes buildAttributes() {
        // Hands the session the result of copy() rather than the builder's live attributes object.
        return m_attributes.copy();
    }

    @Override
    public long getWorkbookLastUpdatedAt() {
        return m_workbookInfo.getLastUpdatedAt();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookLastUpdatedAt(long value) {
        m_workbookInfo.setLastUpdatedAt(value);
        return this;
    }

    @Override
    public String getWorkbookFileName() {
        // When no file name was set, this returns the proto default path.
        return m_workbookInfo.getWorkbookFileName().getUriPath();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookFileName(String filename) {
        // Each call replaces the whole UriOrData with one that carries only the URI path.
        m_workbookInfo.setWorkbookFileName(Common.UriOrData.newBuilder().setUriPath(filename).build());
        return this;
    }

    @Override
    public IVizqlSessionBuilder setDisableSharedSession(boolean sharedSession) {
        m_params.setDisableSharedSessions(sharedSession);
        return this;
    }

    @Override
    public boolean getDisableSharedSession() {
        return m_params.getDisableSharedSessions();
    }

    @Override
    public IVizqlSessionBuilder setUserFullyQualifiedName(String name) {
        // The user setters map null to empty and keep the values until getUserInfo merges them.
        m_userInfo.setFullyQualifiedName(Strings.nullToEmpty(name));
        return this;
    }

    @Override
    public String getUserFullyQualifiedName() {
        return m_userInfo.getFullyQualifiedName();
    }

    @Override
    public IVizqlSessionBuilder setUserShortDomain(String domain) {
        m_userInfo.setShortDomain(Strings.nullToEmpty(domain));
        return this;
    }

    @Override
    public String getUserShortDomain() {
        return m_userInfo.getShortDomain();
    }

    @Override
    public IVizqlSessionBuilder setUserGroups(String groups) {
        m_userInfo.setGroups(Strings.nullToEmpty(groups));
        return this;
    }

    @Override
    public String getUserGroups() {
        return m_userInfo.getGroups();
    }

    @Override
    public IVizqlSessionBuilder setKeychainForMatching(String keychain) {
        m_keychainInfo.setKeychainForMatching(keychain);
        return this;
    }

    @Override
    public String getKeychainForMatching() {
        return m_keychainInfo.getKeychainForMatching();
    }

    @Override
    public IVizqlSessionBuilder setBootstrapKeychain(String keychain) {
        m_keychainInfo.setBootstrapKeychain(keychain);
        return this;
    }

    @Override
    public String getBootstrapKeychain() {
        return m_keychainInfo.getBootstrapKeychain();
    }

    @Override
    public IVizqlSessionBuilder setShowCommands(String commands) {
        m_params.setShowCommands(commands);
        return this;
    }

    @Override
    public String getShowCommands() {
        return m_params.getShowCommands();
    }

    @Override
    public IVizqlSessionBuilder setApplyCustomizedViews(boolean enabled) {
        m_params.setApplyCustomizedViews(enabled);
        return this;
    }

    @Override
    public boolean getApplyCustomizedViews() {
        return m_params.getApplyCustomizedViews();
    }

    @Override
    public IVizqlSessionBuilder setStatefulUrlGuid(String guid) {
        // One mapped value goes to both stores, so the attributes and the parameters agree; the
        // getter reads the parameters.
        String value = Strings.nullToEmpty(guid);
        m_attributes.m_statefulUrlGuid = value;
        m_params.setStatefulUrlGuid(value);
        return this;
    }

    @Override
    public String getStatefulUrlGuid() {
        return m_params.getStatefulUrlGuid();
    }

    @Override
    public IVizqlSessionBuilder setShouldUpdateSharedViewForStaticImage(boolean update) {
        m_attributes.setShouldUpdateSharedViewForStaticImage(update);
        return this;
    }

    @Override
    public boolean getShouldUpdateSharedViewForStaticImage() {
        return m_attributes.getShouldUpdateSharedViewForStaticImage();
    }

    @Override
    public IVizqlSessionBuilder setKeychainVersion(int version) {
        m_keychainInfo.setKeychainVersion(version);
        return this;
    }

    @Override
    public int getKeychainVersion() {
        return m_keychainInfo.getKeychainVersion();
    }

    @Override
    public String getWorkbookRepositoryUrl() {
        return m_workbookInfo.getRepositoryUrl();
    }

    @Override
    public IVizqlSessionBuilder setWorkbookRepositoryUrl(String repositoryUrl) {
        m_workbookInfo.setRepositoryUrl(repositoryUrl);
        return this;
    }

    @Override
    public IImmutableVizqlSession build() {
        // Java evaluates the arguments left to right, so buildParams can throw for a missing user
        // before createSession is reached.
        return m_vizqlSessionManager.createSession(m_authUser, m_site, buildParams(),
            buildAttributes());
    }

    @Override
    public IVizqlSessionBuilder setCvName(String cvName) {
        m_params.setCvName(cvName);
        return this;
    }

    @Override
    public String getCvName() {
        return m_params.getCvName();
    }

    @Override
    public IVizqlSessionBuilder setIsNewWorkbook(boolean isNewWorkbook) {
        m_params.setIsNewWorkbook(isNewWorkbook);
        return this;
    }

    @Override
    public boolean getIsNewWorkbook() {
        return m_params.getIsNewWorkbook();
    }

    @Override
    public IVizqlSessionBuilder setAllowedSheets(List<String> allowedSheets) {
        // Appends to any sheets already added, by this method or by addAllowedSheet.
        m_params.addAllAllowedSheets(allowedSheets);
        return this;
    }

    @Override
    public List<String> getAllowedSheets() {
        return m_params.getAllowedSheetsList();
    }

    @Override
    public void addAllowedSheet(String sheetName) {
        m_params.addAllowedSheets(sheetName);
    }

    @Override
    public IVizqlSessionBuilder setSheetNames(List<String> sheetNames) {
        // Also appends, so it combines with earlier addSheet calls instead of replacing them.
        m_params.addAllSheetNames(sheetNames);
        return this;
    }

    @Override
    public void addSheet(String sheetName) {
        m_params.addSheetNames(sheetName);
    }

    @Override
    public List<String> getSheetNames() {
        return m_params.getSheetNamesList();
    }

    @Override
    public IVizqlSessionBuilder setTimeZone(String timeZone) {
        m_params.setTimeZone(timeZone);
        return this;
    }

    @Override
    public IVizqlSessionBuilder setDraftWorkbook(Optional<Session.WorkbookDraft> draft) {
        // The attributes flag is updated at the same time, so both the session attributes and the
        // parameters see the same draft state.
        m_draftWorkbook = draft;
        m_attributes.m_draftExists = draft.isPresent();
        return this;
    }

    @Override
    public VizqlRetrieveMode getRetrieveMode() {
        // Converts back from the metadata proto, so the value reflects the last setRetrieveMode
        // call or the proto default.
        return VizqlRetrieveMode.fromProto(m_workbookMetadata.getRetrieveMode());
    }

    @Override
    public IVizqlSessionBuilder setRetrieveMode(VizqlRetrieveMode retrieveMode) {
        m_retrieveMode = retrieveMode;
        // Stored in the metadata builder, which buildParams copies into the parameters.
        m_workbookMetadata.setRetrieveMode(m_retrieveMode.toProto());
        return this;
    }
}
