package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binds this class through its fields, not its getters and setters, so logic added to an
 * accessor is skipped when XML is read or written. Each attribute carries an explicit XML name, so
 * renaming one of those fields leaves the wire format alone. The usage field has no name
 * annotation, so its element name comes from the field name itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "siteType", propOrder = { "usage" })
public class SiteType {
	// This is the only child element of siteType; everything else is an attribute. Null means the
	// element is absent: it is omitted when marshalling and stays null when the input has no usage
	// element.
	protected Usage usage;
	// All attribute fields start as null and have no defaults. An attribute missing from the input
	// stays null after unmarshalling, and a null field is left out of the output. Callers must
	// treat null as "not given", which is different from false, zero or an empty string.
	@XmlAttribute(name = "id")
	protected String id;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "contentUrl")
	protected String contentUrl;
	@XmlAttribute(name = "adminMode")
	protected String adminMode;
	// The quota is kept as raw text with no numeric conversion. Whatever the XML carries,
	// including an empty or non-numeric value, reaches callers unchanged, so any parsing happens
	// outside this class.
	@XmlAttribute(name = "userQuota")
	protected String userQuota;
	@XmlAttribute(name = "storageQuota")
	protected String storageQuota;
	// The three tier capacities are converted between attribute text and Integer by Adapter3
	// instead of JAXB's built-in int conversion. How malformed or out-of-range text turns out
	// depends on that adapter. An Integer only holds the 32-bit signed range.
	@XmlAttribute(name = "tierCreatorCapacity")
	@XmlJavaTypeAdapter(Adapter3.class)
	protected Integer tierCreatorCapacity;
	@XmlAttribute(name = "tierExplorerCapacity")
	@XmlJavaTypeAdapter(Adapter3.class)
	protected Integer tierExplorerCapacity;
	@XmlAttribute(name = "tierViewerCapacity")
	@XmlJavaTypeAdapter(Adapter3.class)
	protected Integer tierViewerCapacity;
	// This flag has the inverse sense of the many "...Enabled" flags. True here turns
	// subscriptions off, so it must not be copied or mapped alongside the enable flags without
	// flipping it.
	@XmlAttribute(name = "disableSubscriptions")
	protected Boolean disableSubscriptions;
	@XmlAttribute(name = "state")
	protected String state;
	@XmlAttribute(name = "revisionHistoryEnabled")
	protected Boolean revisionHistoryEnabled;
	// The revision limit is plain text, like the quotas, so no numeric range is checked here.
	@XmlAttribute(name = "revisionLimit")
	protected String revisionLimit;
	@XmlAttribute(name = "subscribeOthersEnabled")
	protected Boolean subscribeOthersEnabled;
	@XmlAttribute(name = "allowSubscriptionAttachments")
	protected Boolean allowSubscriptionAttachments;
	@XmlAttribute(name = "guestAccessEnabled")
	protected Boolean guestAccessEnabled;
	@XmlAttribute(name = "cacheWarmupEnabled")
	protected Boolean cacheWarmupEnabled;
	@XmlAttribute(name = "dataAlertsEnabled")
	protected Boolean dataAlertsEnabled;
	@XmlAttribute(name = "commentingEnabled")
	protected Boolean commentingEnabled;
	@XmlAttribute(name = "commentingMentionsEnabled")
	protected Boolean commentingMentionsEnabled;
	@XmlAttribute(name = "flowsEnabled")
	protected Boolean flowsEnabled;
	@XmlAttribute(name = "editingFlowsEnabled")
	protected Boolean editingFlowsEnabled;
	@XmlAttribute(name = "schedulingFlowsEnabled")
	protected Boolean schedulingFlowsEnabled;
	@XmlAttribute(name = "einsteinInFlowEnabled")
	protected Boolean einsteinInFlowEnabled;
	@XmlAttribute(name = "explainDataEnabled")
	protected Boolean explainDataEnabled;
	@XmlAttribute(name = "siteInviteEmailEnabled")
	protected Boolean siteInviteEmailEnabled;
	@XmlAttribute(name = "extractEncryptionMode")
	protected String extractEncryptionMode;
	@XmlAttribute(name = "dataAccelerationMode")
	protected String dataAccelerationMode;
	@XmlAttribute(name = "loginBasedLicenseManagementEnabled")
	protected Boolean loginBasedLicenseManagementEnabled;
	@XmlAttribute(name = "mobileBiometricsEnabled")
	protected Boolean mobileBiometricsEnabled;
	@XmlAttribute(name = "sheetImageEnabled")
	protected Boolean sheetImageEnabled;
	@XmlAttribute(name = "catalogingEnabled")
	protected Boolean catalogingEnabled;
	@XmlAttribute(name = "derivedPermissionsEnabled")
	protected Boolean derivedPermissionsEnabled;
	@XmlAttribute(name = "catalogObfuscationEnabled")
	protected Boolean catalogObfuscationEnabled;
	@XmlAttribute(name = "flowAutoSaveEnabled")
	protected Boolean flowAutoSaveEnabled;
	@XmlAttribute(name = "webExtractionEnabled")
	protected Boolean webExtractionEnabled;
	@XmlAttribute(name = "askDataMode")
	protected String askDataMode;
	@XmlAttribute(name = "runNowEnabled")
	protected Boolean runNowEnabled;
	@XmlAttribute(name = "userVisibilityMode")
	protected String userVisibilityMode;
	@XmlAttribute(name = "requestAccessEnabled")
	protected Boolean requestAccessEnabled;
	@XmlAttribute(name = "metricsContentTypeEnabled")
	protected Boolean metricsContentTypeEnabled;
	// Only this field declares schema type integer. That affects generated schema output; the Java
	// value is still a 32-bit Integer converted through Adapter3. An xs:integer is unbounded, so
	// very large values cannot be represented exactly by this field.
	@XmlAttribute(name = "tagLimit")
	@XmlJavaTypeAdapter(Adapter3.class)
	@XmlSchemaType(name = "integer")
	protected Integer tagLimit;
	@XmlAttribute(name = "webZoneContentEnabled")
	protected Boolean webZoneContentEnabled;
	@XmlAttribute(name = "notifySiteAdminsOnThrottle")
	protected Boolean notifySiteAdminsOnThrottle;
	@XmlAttribute(name = "authoringEnabled")
	protected Boolean authoringEnabled;
	@XmlAttribute(name = "customSubscriptionEmailEnabled")
	protected Boolean customSubscriptionEmailEnabled;
	// The address and its enabling flag are stored independently. Nothing here clears one when the
	// other changes or checks that the address is well formed, so any rule linking them is
	// enforced elsewhere.
	@XmlAttribute(name = "customSubscriptionEmail")
	protected String customSubscriptionEmail;
	@XmlAttribute(name = "customSubscriptionFooterEnabled")
	protected Boolean customSubscriptionFooterEnabled;
	// The footer text and customSubscriptionFooterEnabled are independent fields, with no coupling
	// in this class.
	@XmlAttribute(name = "customSubscriptionFooter")
	protected String customSubscriptionFooter;
	@XmlAttribute(name = "namedSharingEnabled")
	protected Boolean namedSharingEnabled;
	// useDefaultTimeZone and timeZone can both be set, both be null, or disagree. This class does
	// not reconcile them.
	@XmlAttribute(name = "useDefaultTimeZone")
	protected Boolean useDefaultTimeZone;
	@XmlAttribute(name = "timeZone")
	protected String timeZone;
	@XmlAttribute(name = "selfServiceScheduleForRefreshEnabled")
	protected Boolean selfServiceScheduleForRefreshEnabled;
	@XmlAttribute(name = "autoSuspendRefreshEnabled")
	protected Boolean autoSuspendRefreshEnabled;
	// Unlike the tier capacities and tagLimit, this Integer has no adapter. It uses JAXB's
	// standard int conversion, so text that is not a valid int is handled by JAXB's default rules
	// instead of Adapter3.
	@XmlAttribute(name = "autoSuspendRefreshInactivityWindow")
	protected Integer autoSuspendRefreshInactivityWindow;
	@XmlAttribute(name = "personalSpaceEnabled")
	protected Boolean personalSpaceEnabled;
	// The personal space quota is raw text like storageQuota, so it gets no parsing or range
	// check.
	@XmlAttribute(name = "personalSpaceStorageQuota")
	protected String personalSpaceStorageQuota;
	@XmlAttribute(name = "linkedTaskSchedulingEnabled")
	protected Boolean linkedTaskSchedulingEnabled;
	@XmlAttribute(name = "linkedTaskRunNowEnabled")
	protected Boolean linkedTaskRunNowEnabled;
	@XmlAttribute(name = "flowOutputSubscriptionsEnabled")
	protected Boolean flowOutputSubscriptionsEnabled;
	@XmlAttribute(name = "flowOutputSubscriptionsDataInEmailBodyEnabled")
	protected Boolean flowOutputSubscriptionsDataInEmailBodyEnabled;
	@XmlAttribute(name = "flowOutputSubscriptionsDataAsEmailAttachmentEnabled")
	protected Boolean flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
	@XmlAttribute(name = "dqwSubscriptionsEnabled")
	protected Boolean dqwSubscriptionsEnabled;
	@XmlAttribute(name = "flowParametersEnabled")
	protected Boolean flowParametersEnabled;
	@XmlAttribute(name = "flowParametersAnyTypeEnabled")
	protected Boolean flowParametersAnyTypeEnabled;
	// This Integer also uses JAXB's default int conversion with no adapter and no range check.
	// Zero and negative values are stored as given.
	@XmlAttribute(name = "adminInsightsPublishFrequency")
	protected Integer adminInsightsPublishFrequency;

	/**
	 * Gets the value of the usage property.
	 * 
	 * @return possible object is {@link Usage }
	 * 
	 */
	public Usage getUsage() {
		// This returns the stored object itself, not a copy. Changes made through the returned
		// Usage are visible in this SiteType and in its next marshalled output.
		return usage;
	}

	/**
	 * Sets the value of the usage property.
	 * 
	 * @param value allowed object is {@link Usage }
	 * 
	 */
	public void setUsage(Usage value) {
		// The reference is stored as given. Passing null removes the usage element from marshalled
		// output.
		this.usage = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the contentUrl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContentUrl() {
		return contentUrl;
	}

	/**
	 * Sets the value of the contentUrl property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setContentUrl(String value) {
		this.contentUrl = value;
	}

	/**
	 * Gets the value of the adminMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAdminMode() {
		return adminMode;
	}

	/**
	 * Sets the value of the adminMode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setAdminMode(String value) {
		this.adminMode = value;
	}

	/**
	 * Gets the value of the userQuota property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUserQuota() {
		return userQuota;
	}

	/**
	 * Sets the value of the userQuota property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUserQuota(String value) {
		this.userQuota = value;
	}

	/**
	 * Gets the value of the storageQuota property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStorageQuota() {
		return storageQuota;
	}

	/**
	 * Sets the value of the storageQuota property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStorageQuota(String value) {
		this.storageQuota = value;
	}

	/**
	 * Gets the value of the tierCreatorCapacity property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getTierCreatorCapacity() {
		// The return value is null when the attribute was absent. Unboxing it into an int, as in
		// arithmetic or an int assignment, throws NullPointerException in that case.
		return tierCreatorCapacity;
	}

	/**
	 * Sets the value of the tierCreatorCapacity property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setTierCreatorCapacity(Integer value) {
		this.tierCreatorCapacity = value;
	}

	/**
	 * Gets the value of the tierExplorerCapacity property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getTierExplorerCapacity() {
		return tierExplorerCapacity;
	}

	/**
	 * Sets the value of the tierExplorerCapacity property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setTierExplorerCapacity(Integer value) {
		this.tierExplorerCapacity = value;
	}

	/**
	 * Gets the value of the tierViewerCapacity property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getTierViewerCapacity() {
		return tierViewerCapacity;
	}

	/**
	 * Sets the value of the tierViewerCapacity property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setTierViewerCapacity(Integer value) {
		this.tierViewerCapacity = value;
	}

	/**
	 * Gets the value of the disableSubscriptions property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDisableSubscriptions() {
		// This returns a Boolean wrapper that is null when the attribute was absent, so "if
		// (site.isDisableSubscriptions())" throws NullPointerException on unboxing.
		// Boolean.TRUE.equals(...) treats absent as false. java.beans.Introspector only recognises
		// an "is" prefix for primitive boolean, so bean tools do not see these isX methods as
		// readable properties. The same applies to every isX accessor below.
		return disableSubscriptions;
	}

	/**
	 * Sets the value of the disableSubscriptions property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setDisableSubscriptions(Boolean value) {
		this.disableSubscriptions = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setState(String value) {
		this.state = value;
	}

	/**
	 * Gets the value of the revisionHistoryEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isRevisionHistoryEnabled() {
		return revisionHistoryEnabled;
	}

	/**
	 * Sets the value of the revisionHistoryEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setRevisionHistoryEnabled(Boolean value) {
		// The setter accepts null, and null drops the attribute from output. This differs from
		// sending false, which the server may treat as an explicit change. The same holds for
		// every Boolean setter in this class.
		this.revisionHistoryEnabled = value;
	}

	/**
	 * Gets the value of the revisionLimit property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRevisionLimit() {
		return revisionLimit;
	}

	/**
	 * Sets the value of the revisionLimit property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRevisionLimit(String value) {
		this.revisionLimit = value;
	}

	/**
	 * Gets the value of the subscribeOthersEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSubscribeOthersEnabled() {
		return subscribeOthersEnabled;
	}

	/**
	 * Sets the value of the subscribeOthersEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSubscribeOthersEnabled(Boolean value) {
		this.subscribeOthersEnabled = value;
	}

	/**
	 * Gets the value of the allowSubscriptionAttachments property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAllowSubscriptionAttachments() {
		return allowSubscriptionAttachments;
	}

	/**
	 * Sets the value of the allowSubscriptionAttachments property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setAllowSubscriptionAttachments(Boolean value) {
		this.allowSubscriptionAttachments = value;
	}

	/**
	 * Gets the value of the guestAccessEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isGuestAccessEnabled() {
		return guestAccessEnabled;
	}

	/**
	 * Sets the value of the guestAccessEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setGuestAccessEnabled(Boolean value) {
		this.guestAccessEnabled = value;
	}

	/**
	 * Gets the value of the cacheWarmupEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCacheWarmupEnabled() {
		return cacheWarmupEnabled;
	}

	/**
	 * Sets the value of the cacheWarmupEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCacheWarmupEnabled(Boolean value) {
		this.cacheWarmupEnabled = value;
	}

	/**
	 * Gets the value of the dataAlertsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDataAlertsEnabled() {
		return dataAlertsEnabled;
	}

	/**
	 * Sets the value of the dataAlertsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setDataAlertsEnabled(Boolean value) {
		this.dataAlertsEnabled = value;
	}

	/**
	 * Gets the value of the commentingEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCommentingEnabled() {
		return commentingEnabled;
	}

	/**
	 * Sets the value of the commentingEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCommentingEnabled(Boolean value) {
		this.commentingEnabled = value;
	}

	/**
	 * Gets the value of the commentingMentionsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCommentingMentionsEnabled() {
		return commentingMentionsEnabled;
	}

	/**
	 * Sets the value of the commentingMentionsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCommentingMentionsEnabled(Boolean value) {
		this.commentingMentionsEnabled = value;
	}

	/**
	 * Gets the value of the flowsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowsEnabled() {
		return flowsEnabled;
	}

	/**
	 * Sets the value of the flowsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowsEnabled(Boolean value) {
		this.flowsEnabled = value;
	}

	/**
	 * Gets the value of the editingFlowsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isEditingFlowsEnabled() {
		return editingFlowsEnabled;
	}

	/**
	 * Sets the value of the editingFlowsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setEditingFlowsEnabled(Boolean value) {
		this.editingFlowsEnabled = value;
	}

	/**
	 * Gets the value of the schedulingFlowsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSchedulingFlowsEnabled() {
		return schedulingFlowsEnabled;
	}

	/**
	 * Sets the value of the schedulingFlowsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSchedulingFlowsEnabled(Boolean value) {
		this.schedulingFlowsEnabled = value;
	}

	/**
	 * Gets the value of the einsteinInFlowEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isEinsteinInFlowEnabled() {
		return einsteinInFlowEnabled;
	}

	/**
	 * Sets the value of the einsteinInFlowEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setEinsteinInFlowEnabled(Boolean value) {
		this.einsteinInFlowEnabled = value;
	}

	/**
	 * Gets the value of the explainDataEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isExplainDataEnabled() {
		return explainDataEnabled;
	}

	/**
	 * Sets the value of the explainDataEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setExplainDataEnabled(Boolean value) {
		this.explainDataEnabled = value;
	}

	/**
	 * Gets the value of the siteInviteEmailEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSiteInviteEmailEnabled() {
		return siteInviteEmailEnabled;
	}

	/**
	 * Sets the value of the siteInviteEmailEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSiteInviteEmailEnabled(Boolean value) {
		this.siteInviteEmailEnabled = value;
	}

	/**
	 * Gets the value of the extractEncryptionMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExtractEncryptionMode() {
		return extractEncryptionMode;
	}

	/**
	 * Sets the value of the extractEncryptionMode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setExtractEncryptionMode(String value) {
		this.extractEncryptionMode = value;
	}

	/**
	 * Gets the value of the dataAccelerationMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDataAccelerationMode() {
		return dataAccelerationMode;
	}

	/**
	 * Sets the value of the dataAccelerationMode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDataAccelerationMode(String value) {
		this.dataAccelerationMode = value;
	}

	/**
	 * Gets the value of the loginBasedLicenseManagementEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isLoginBasedLicenseManagementEnabled() {
		return loginBasedLicenseManagementEnabled;
	}

	/**
	 * Sets the value of the loginBasedLicenseManagementEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setLoginBasedLicenseManagementEnabled(Boolean value) {
		this.loginBasedLicenseManagementEnabled = value;
	}

	/**
	 * Gets the value of the mobileBiometricsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isMobileBiometricsEnabled() {
		return mobileBiometricsEnabled;
	}

	/**
	 * Sets the value of the mobileBiometricsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setMobileBiometricsEnabled(Boolean value) {
		this.mobileBiometricsEnabled = value;
	}

	/**
	 * Gets the value of the sheetImageEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSheetImageEnabled() {
		return sheetImageEnabled;
	}

	/**
	 * Sets the value of the sheetImageEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSheetImageEnabled(Boolean value) {
		this.sheetImageEnabled = value;
	}

	/**
	 * Gets the value of the catalogingEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCatalogingEnabled() {
		return catalogingEnabled;
	}

	/**
	 * Sets the value of the catalogingEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCatalogingEnabled(Boolean value) {
		this.catalogingEnabled = value;
	}

	/**
	 * Gets the value of the derivedPermissionsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDerivedPermissionsEnabled() {
		return derivedPermissionsEnabled;
	}

	/**
	 * Sets the value of the derivedPermissionsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setDerivedPermissionsEnabled(Boolean value) {
		this.derivedPermissionsEnabled = value;
	}

	/**
	 * Gets the value of the catalogObfuscationEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCatalogObfuscationEnabled() {
		return catalogObfuscationEnabled;
	}

	/**
	 * Sets the value of the catalogObfuscationEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCatalogObfuscationEnabled(Boolean value) {
		this.catalogObfuscationEnabled = value;
	}

	/**
	 * Gets the value of the flowAutoSaveEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowAutoSaveEnabled() {
		return flowAutoSaveEnabled;
	}

	/**
	 * Sets the value of the flowAutoSaveEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowAutoSaveEnabled(Boolean value) {
		this.flowAutoSaveEnabled = value;
	}

	/**
	 * Gets the value of the webExtractionEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isWebExtractionEnabled() {
		return webExtractionEnabled;
	}

	/**
	 * Sets the value of the webExtractionEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setWebExtractionEnabled(Boolean value) {
		this.webExtractionEnabled = value;
	}

	/**
	 * Gets the value of the askDataMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAskDataMode() {
		return askDataMode;
	}

	/**
	 * Sets the value of the askDataMode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setAskDataMode(String value) {
		this.askDataMode = value;
	}

	/**
	 * Gets the value of the runNowEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isRunNowEnabled() {
		return runNowEnabled;
	}

	/**
	 * Sets the value of the runNowEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setRunNowEnabled(Boolean value) {
		this.runNowEnabled = value;
	}

	/**
	 * Gets the value of the userVisibilityMode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUserVisibilityMode() {
		return userVisibilityMode;
	}

	/**
	 * Sets the value of the userVisibilityMode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setUserVisibilityMode(String value) {
		this.userVisibilityMode = value;
	}

	/**
	 * Gets the value of the requestAccessEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isRequestAccessEnabled() {
		return requestAccessEnabled;
	}

	/**
	 * Sets the value of the requestAccessEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setRequestAccessEnabled(Boolean value) {
		this.requestAccessEnabled = value;
	}

	/**
	 * Gets the value of the metricsContentTypeEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isMetricsContentTypeEnabled() {
		return metricsContentTypeEnabled;
	}

	/**
	 * Sets the value of the metricsContentTypeEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setMetricsContentTypeEnabled(Boolean value) {
		this.metricsContentTypeEnabled = value;
	}

	/**
	 * Gets the value of the tagLimit property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getTagLimit() {
		return tagLimit;
	}

	/**
	 * Sets the value of the tagLimit property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setTagLimit(Integer value) {
		// No range check is made. Negative, zero and null values are stored as given, and null
		// omits the attribute.
		this.tagLimit = value;
	}

	/**
	 * Gets the value of the webZoneContentEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isWebZoneContentEnabled() {
		return webZoneContentEnabled;
	}

	/**
	 * Sets the value of the webZoneContentEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setWebZoneContentEnabled(Boolean value) {
		this.webZoneContentEnabled = value;
	}

	/**
	 * Gets the value of the notifySiteAdminsOnThrottle property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isNotifySiteAdminsOnThrottle() {
		return notifySiteAdminsOnThrottle;
	}

	/**
	 * Sets the value of the notifySiteAdminsOnThrottle property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setNotifySiteAdminsOnThrottle(Boolean value) {
		this.notifySiteAdminsOnThrottle = value;
	}

	/**
	 * Gets the value of the authoringEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAuthoringEnabled() {
		return authoringEnabled;
	}

	/**
	 * Sets the value of the authoringEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setAuthoringEnabled(Boolean value) {
		this.authoringEnabled = value;
	}

	/**
	 * Gets the value of the customSubscriptionEmailEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCustomSubscriptionEmailEnabled() {
		return customSubscriptionEmailEnabled;
	}

	/**
	 * Sets the value of the customSubscriptionEmailEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCustomSubscriptionEmailEnabled(Boolean value) {
		this.customSubscriptionEmailEnabled = value;
	}

	/**
	 * Gets the value of the customSubscriptionEmail property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCustomSubscriptionEmail() {
		return customSubscriptionEmail;
	}

	/**
	 * Sets the value of the customSubscriptionEmail property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCustomSubscriptionEmail(String value) {
		this.customSubscriptionEmail = value;
	}

	/**
	 * Gets the value of the customSubscriptionFooterEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCustomSubscriptionFooterEnabled() {
		return customSubscriptionFooterEnabled;
	}

	/**
	 * Sets the value of the customSubscriptionFooterEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCustomSubscriptionFooterEnabled(Boolean value) {
		this.customSubscriptionFooterEnabled = value;
	}

	/**
	 * Gets the value of the customSubscriptionFooter property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCustomSubscriptionFooter() {
		return customSubscriptionFooter;
	}

	/**
	 * Sets the value of the customSubscriptionFooter property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCustomSubscriptionFooter(String value) {
		this.customSubscriptionFooter = value;
	}

	/**
	 * Gets the value of the namedSharingEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isNamedSharingEnabled() {
		return namedSharingEnabled;
	}

	/**
	 * Sets the value of the namedSharingEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setNamedSharingEnabled(Boolean value) {
		this.namedSharingEnabled = value;
	}

	/**
	 * Gets the value of the useDefaultTimeZone property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseDefaultTimeZone() {
		return useDefaultTimeZone;
	}

	/**
	 * Sets the value of the useDefaultTimeZone property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setUseDefaultTimeZone(Boolean value) {
		this.useDefaultTimeZone = value;
	}

	/**
	 * Gets the value of the timeZone property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Sets the value of the timeZone property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTimeZone(String value) {
		// The time zone text is stored unvalidated. An unknown zone identifier is not detected
		// here.
		this.timeZone = value;
	}

	/**
	 * Gets the value of the selfServiceScheduleForRefreshEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isSelfServiceScheduleForRefreshEnabled() {
		return selfServiceScheduleForRefreshEnabled;
	}

	/**
	 * Sets the value of the selfServiceScheduleForRefreshEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSelfServiceScheduleForRefreshEnabled(Boolean value) {
		this.selfServiceScheduleForRefreshEnabled = value;
	}

	/**
	 * Gets the value of the autoSuspendRefreshEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAutoSuspendRefreshEnabled() {
		return autoSuspendRefreshEnabled;
	}

	/**
	 * Sets the value of the autoSuspendRefreshEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setAutoSuspendRefreshEnabled(Boolean value) {
		this.autoSuspendRefreshEnabled = value;
	}

	/**
	 * Gets the value of the autoSuspendRefreshInactivityWindow property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAutoSuspendRefreshInactivityWindow() {
		return autoSuspendRefreshInactivityWindow;
	}

	/**
	 * Sets the value of the autoSuspendRefreshInactivityWindow property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setAutoSuspendRefreshInactivityWindow(Integer value) {
		this.autoSuspendRefreshInactivityWindow = value;
	}

	/**
	 * Gets the value of the personalSpaceEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isPersonalSpaceEnabled() {
		return personalSpaceEnabled;
	}

	/**
	 * Sets the value of the personalSpaceEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setPersonalSpaceEnabled(Boolean value) {
		this.personalSpaceEnabled = value;
	}

	/**
	 * Gets the value of the personalSpaceStorageQuota property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPersonalSpaceStorageQuota() {
		return personalSpaceStorageQuota;
	}

	/**
	 * Sets the value of the personalSpaceStorageQuota property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPersonalSpaceStorageQuota(String value) {
		this.personalSpaceStorageQuota = value;
	}

	/**
	 * Gets the value of the linkedTaskSchedulingEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isLinkedTaskSchedulingEnabled() {
		return linkedTaskSchedulingEnabled;
	}

	/**
	 * Sets the value of the linkedTaskSchedulingEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setLinkedTaskSchedulingEnabled(Boolean value) {
		this.linkedTaskSchedulingEnabled = value;
	}

	/**
	 * Gets the value of the linkedTaskRunNowEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isLinkedTaskRunNowEnabled() {
		return linkedTaskRunNowEnabled;
	}

	/**
	 * Sets the value of the linkedTaskRunNowEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setLinkedTaskRunNowEnabled(Boolean value) {
		this.linkedTaskRunNowEnabled = value;
	}

	/**
	 * Gets the value of the flowOutputSubscriptionsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowOutputSubscriptionsEnabled() {
		return flowOutputSubscriptionsEnabled;
	}

	/**
	 * Sets the value of the flowOutputSubscriptionsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowOutputSubscriptionsEnabled(Boolean value) {
		this.flowOutputSubscriptionsEnabled = value;
	}

	/**
	 * Gets the value of the flowOutputSubscriptionsDataInEmailBodyEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled() {
		return flowOutputSubscriptionsDataInEmailBodyEnabled;
	}

	/**
	 * Sets the value of the flowOutputSubscriptionsDataInEmailBodyEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowOutputSubscriptionsDataInEmailBodyEnabled(Boolean value) {
		this.flowOutputSubscriptionsDataInEmailBodyEnabled = value;
	}

	/**
	 * Gets the value of the flowOutputSubscriptionsDataAsEmailAttachmentEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled() {
		return flowOutputSubscriptionsDataAsEmailAttachmentEnabled;
	}

	/**
	 * Sets the value of the flowOutputSubscriptionsDataAsEmailAttachmentEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(Boolean value) {
		this.flowOutputSubscriptionsDataAsEmailAttachmentEnabled = value;
	}

	/**
	 * Gets the value of the dqwSubscriptionsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDqwSubscriptionsEnabled() {
		return dqwSubscriptionsEnabled;
	}

	/**
	 * Sets the value of the dqwSubscriptionsEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setDqwSubscriptionsEnabled(Boolean value) {
		this.dqwSubscriptionsEnabled = value;
	}

	/**
	 * Gets the value of the flowParametersEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowParametersEnabled() {
		return flowParametersEnabled;
	}

	/**
	 * Sets the value of the flowParametersEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowParametersEnabled(Boolean value) {
		this.flowParametersEnabled = value;
	}

	/**
	 * Gets the value of the flowParametersAnyTypeEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isFlowParametersAnyTypeEnabled() {
		return flowParametersAnyTypeEnabled;
	}

	/**
	 * Sets the value of the flowParametersAnyTypeEnabled property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFlowParametersAnyTypeEnabled(Boolean value) {
		this.flowParametersAnyTypeEnabled = value;
	}

	/**
	 * Gets the value of the adminInsightsPublishFrequency property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getAdminInsightsPublishFrequency() {
		return adminInsightsPublishFrequency;
	}

	/**
	 * Sets the value of the adminInsightsPublishFrequency property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setAdminInsightsPublishFrequency(Integer value) {
		this.adminInsightsPublishFrequency = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute name="numUsers" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
	 *       &lt;attribute name="numCreators" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
	 *       &lt;attribute name="numExplorers" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
	 *       &lt;attribute name="numViewers" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
	 *       &lt;attribute name="storage" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Usage {
		/**
		 * Usage is a static nested class, so it can be created and filled without a SiteType. Its
		 * XML type name is empty because the schema declares it inline as an anonymous type.
		 * required = true only marks the attribute in schema generation. Unmarshalling without
		 * schema validation leaves this field null when numUsers is missing.
		 */
		@XmlAttribute(name = "numUsers", required = true)
		@XmlJavaTypeAdapter(Adapter3.class)
		@XmlSchemaType(name = "nonNegativeInteger")
		protected Integer numUsers;
		/**
		 * Unlike numUsers and storage, the per-role counts are optional. They are left null when
		 * absent and omitted when null.
		 */
		@XmlAttribute(name = "numCreators")
		@XmlJavaTypeAdapter(Adapter3.class)
		@XmlSchemaType(name = "nonNegativeInteger")
		protected Integer numCreators;
		@XmlAttribute(name = "numExplorers")
		@XmlJavaTypeAdapter(Adapter3.class)
		@XmlSchemaType(name = "nonNegativeInteger")
		protected Integer numExplorers;
		@XmlAttribute(name = "numViewers")
		@XmlJavaTypeAdapter(Adapter3.class)
		@XmlSchemaType(name = "nonNegativeInteger")
		protected Integer numViewers;
		/**
		 * This is required in the schema, like numUsers, but the class enforces nothing. A Usage
		 * built in code with storage never set marshals without this attribute.
		 */
		@XmlAttribute(name = "storage", required = true)
		@XmlJavaTypeAdapter(Adapter3.class)
		@XmlSchemaType(name = "nonNegativeInteger")
		protected Integer storage;

		/**
		 * Gets the value of the numUsers property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getNumUsers() {
			return numUsers;
		}

		/**
		 * Sets the value of the numUsers property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */
		public void setNumUsers(Integer value) {
			// No null or sign check is made. The setter stores any value, including negatives and
			// null, even though the attribute is required and non-negative in the schema.
			this.numUsers = value;
		}

		/**
		 * Gets the value of the numCreators property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getNumCreators() {
			return numCreators;
		}

		/**
		 * Sets the value of the numCreators property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */
		public void setNumCreators(Integer value) {
			this.numCreators = value;
		}

		/**
		 * Gets the value of the numExplorers property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getNumExplorers() {
			return numExplorers;
		}

		/**
		 * Sets the value of the numExplorers property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */
		public void setNumExplorers(Integer value) {
			this.numExplorers = value;
		}

		/**
		 * Gets the value of the numViewers property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getNumViewers() {
			return numViewers;
		}

		/**
		 * Sets the value of the numViewers property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */
		public void setNumViewers(Integer value) {
			this.numViewers = value;
		}

		/**
		 * Gets the value of the storage property.
		 * 
		 * @return possible object is {@link Integer }
		 * 
		 */
		public Integer getStorage() {
			return storage;
		}

		/**
		 * Sets the value of the storage property.
		 * 
		 * @param value allowed object is {@link Integer }
		 * 
		 */
		public void setStorage(Integer value) {
			// This stores any Integer, including null, which breaks the schema's required rule on
			// output.
			this.storage = value;
		}
	}

}
