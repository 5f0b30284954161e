/*
 * Declares a builder that gathers the user, site, workbook, locale, keychain, sheet and flag
 * settings of a vizql session and turns them into an IImmutableVizqlSession through build(). Most
 * setters return the builder itself so calls can be chained, and most values have a matching
 * getter for reading them back before building. Four mutators return void and so end a chain:
 * setSheetAttribute, setIncrementViewCount, addAllowedSheet and addSheet. The data alert hash,
 * data server permissions, time zone and draft workbook setters have no getter on this interface.
 */
package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.Common;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * An interface for all methods in VizqlSessionBuilder
 */
public interface IVizqlSessionBuilder
{

    public IAuthenticatedUser getAuthenticatedUser();

    public IVizqlSessionBuilder
           setAuthenticatedUser(IAuthenticatedUser authenticatedUser);

    public ISite getSite();

    public IVizqlSessionBuilder setSite(ISite site);

    public String getWorkbookName();

    public IVizqlSessionBuilder setWorkbookName(String workbook_name);

    public String getWorkbookRevision();

    public IVizqlSessionBuilder setWorkbookRevision(String workbook_revision);

    /**
     * Returned as a boxed Integer, so this value can be null where a primitive could not.
     */
    public Integer getPublishedWorkbookRevision();

    public
           IVizqlSessionBuilder
           setPublishedWorkbookRevision(Integer publishedWorkbookRevision);

    public Integer getWorkbookId();

    public IVizqlSessionBuilder setWorkbookId(Integer workbookId);

    public String getWorkbookLuid();

    public IVizqlSessionBuilder setWorkbookLuid(String workbookLuid);

    /**
     * A primitive boolean, so unlike the boxed workbook values there is no unset state, only true
     * or false.
     */
    public boolean getWorkbookHasRefreshableExtracts();

    public
           IVizqlSessionBuilder
           setWorkbookHasRefreshableExtracts(boolean workbookHasRefreshableExtracts);

    public Date getWorkbookExtractFullRefreshTime();

    public
           IVizqlSessionBuilder
           setWorkbookExtractFullRefreshTime(Date workbookExtractFullRefreshTime);

    public Date getWorkbookExtractIncrementalRefreshTime();

    public
           IVizqlSessionBuilder
           setWorkbookExtractIncrementalRefreshTime(Date workbookExtractIncrementalRefreshTime);

    public boolean getUsePrivateProtocolPools();

    public
           IVizqlSessionBuilder
           setUsePrivateProtocolPools(boolean usePrivateProtocolPools);

    /**
     * Values are keyed by the pair of sheet name and SheetAttributeNames entry. This setter
     * returns void, so it cannot sit inside a chain of builder calls.
     */
    public
           void
           setSheetAttribute(String sheetName,
                             SheetAttributeNames attributeName,
                             String attributeValue);

    /**
     * Reads back the value stored for the same sheet name and attribute pair given to
     * setSheetAttribute.
     */
    public String
           getSheetAttribute(String sheetName, SheetAttributeNames attributeName);

    /**
     * Carries the worker-service protobuf ResourceLimits message as is, with no conversion to a
     * local type.
     */
    public Common.ResourceLimits getResourceLimits();

    public IVizqlSessionBuilder setResourceLimits(Common.ResourceLimits value);

    public IVizqlSessionBuilder setLocale(String locale);

    public String getLocale();

    public IVizqlSessionBuilder setLanguage(String language);

    public String getLanguage();

    /**
     * Kept apart from setLocale, so a session can hold both the requested locale and a default
     * one; the same split applies to language.
     */
    public IVizqlSessionBuilder setDefaultLocale(String defaultLocale);

    public String getDefaultLocale();

    /**
     * Although the parameter is named language, this sets the default language read by
     * getDefaultLanguage, not the one read by getLanguage.
     */
    public IVizqlSessionBuilder setDefaultLanguage(String language);

    public String getDefaultLanguage();

    public
           IVizqlSessionBuilder
           setPortableSessionConfig(Session.PortableSessionConfig portableSessionConfig);

    public Session.PortableSessionConfig getPortableSessionConfig();

    /**
     * Produces the immutable session from whatever has been set so far; the interface itself
     * places no order on the setter calls before it.
     */
    public IImmutableVizqlSession build();

    public IVizqlSessionBuilder setSessionFlags(Map<String, Boolean> flags);

    public Map<String, Boolean> getSessionFlags();

    public int getCapabilities();

    public IVizqlSessionBuilder setCapabilities(int capabilities);

    public VizqlSessionType getSessionType();

    public IVizqlSessionBuilder setSessionType(VizqlSessionType sessionType);

    /**
     * Returns the builder for chaining, but no getter for published sheets is declared here.
     */
    public IVizqlSessionBuilder addPublishedSheet(String sheetName);

    public void setIncrementViewCount(boolean value);

    public boolean getIncrementViewCount();

    /**
     * A primitive long, so an unset value cannot be told apart from zero through this getter.
     */
    public long getWorkbookLastUpdatedAt();

    public
           IVizqlSessionBuilder
           setWorkbookLastUpdatedAt(long workbookLastUpdatedAt);

    public String getWorkbookFileName();

    public IVizqlSessionBuilder setWorkbookFileName(String workbookFileName);

    public String getWorkbookRepositoryUrl();

    public
           IVizqlSessionBuilder
           setWorkbookRepositoryUrl(String workbookRepositoryUrl);

    public String getWorkbookEmbeddedKeychain();

    public
           IVizqlSessionBuilder
           setWorkbookEmbeddedKeychain(String workbookEmbeddedKeychain);

    public Integer getWorkbookEmbeddedAssetId();

    public
           IVizqlSessionBuilder
           setWorkbookEmbeddedAssetId(Integer workbookEmbeddedAssetId);

    public String getLastAdminViewSheetLink();

    public
           IVizqlSessionBuilder
           setLastAdminViewSheetLink(String sessionBase64Url);

    public IVizqlSessionBuilder setDisableSharedSession(boolean value);

    public boolean getDisableSharedSession();

    public
           IVizqlSessionBuilder
           setUserFullyQualifiedName(String userFullyQualifiedName);

    public String getUserFullyQualifiedName();

    public
           IVizqlSessionBuilder
           setUserShortDomain(String shortDomainForCurrentUser);

    public String getUserShortDomain();

    public IVizqlSessionBuilder setUserGroups(String userGroups);

    public String getUserGroups();

    public IVizqlSessionBuilder setKeychainForMatching(String keychain);

    public String getKeychainForMatching();

    public IVizqlSessionBuilder setBootstrapKeychain(String keychain);

    public String getBootstrapKeychain();

    public IVizqlSessionBuilder setShowCommands(String showCommands);

    public String getShowCommands();

    /**
     * Write-only on this interface: no getter for the hash is declared.
     */
    public
           IVizqlSessionBuilder
           setDataAlertSpecificationHash(String hash);

    /**
     * Permissions are keyed by Integer with a Boolean grant flag per key; there is no matching
     * getter here.
     */
    public
           IVizqlSessionBuilder
           setDataserverPermissions(Map<Integer, Boolean> dataServerPermissions);

    public IVizqlSessionBuilder setApplyCustomizedViews(boolean applyCustomizedViews);

    public boolean getApplyCustomizedViews();

    public IVizqlSessionBuilder setStatefulUrlGuid(String value);

    public String getStatefulUrlGuid();

    public boolean getShouldUpdateSharedViewForStaticImage();
    public IVizqlSessionBuilder setShouldUpdateSharedViewForStaticImage(boolean shouldUpdateSharedViewForStaticImage);

    public int getKeychainVersion();
    public IVizqlSessionBuilder setKeychainVersion(int keychainVersion);

    public String getCvName();
    public IVizqlSessionBuilder setCvName(String cvName);

    public IVizqlSessionBuilder setIsNewWorkbook(boolean isNewWorkbook);
    public boolean getIsNewWorkbook();
    
    /**
     * The list setter returns the builder, while addAllowedSheet adds a single name and returns
     * void.
     */
    public IVizqlSessionBuilder setAllowedSheets(List<String> allowedSheets);
    public List<String> getAllowedSheets();
    public void addAllowedSheet(String sheetName);

    /**
     * Same pattern as the allowed sheets: the list setter chains, and addSheet returns void.
     */
    public IVizqlSessionBuilder setSheetNames(List<String> sheetNames);
    public void addSheet(String sheetName);
    public List<String> getSheetNames();

    public IVizqlSessionBuilder setTimeZone(String tz);

    /**
     * Takes an Optional, so an absent draft is passed as Optional.empty() rather than null.
     */
    public IVizqlSessionBuilder setDraftWorkbook(Optional<Session.WorkbookDraft> workbookDraft);
    /**
     * Uses VizqlRetrieveMode, which converts to and from the worker-service protobuf retrieve
     * mode.
     */
    public VizqlRetrieveMode getRetrieveMode();
    public IVizqlSessionBuilder setRetrieveMode(VizqlRetrieveMode retrieveMode);
}
