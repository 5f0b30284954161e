package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.model.vizql.service.viewer.ApplySheetLinkParams;
import com.elverel.model.vizql.session.VizqlParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NON_EMPTY leaves out null values, empty strings and empty collections, so fields still holding
 * their "" or empty-map defaults are not written.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public final class BootstrapParams extends VizqlParams {

  /**
   * An immutable width/height pair built by Jackson from "w" and "h". Other JSON properties are
   * ignored.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static final class PortSize {

    /**
     * Config key for the maximum value of a port size dimension.
     */
    public static final String PORT_SIZE_MAX_DIMENSION_VALUE_CONFIG =
        "vizqlserver.port_size_max_dimension_value";

    private final int m_w;
    private final int m_h;

    /**
     * Instantiates a new port size.
     *
     * @param w the w
     * @param h the h
     */
    @JsonCreator
    public PortSize(@JsonProperty("w") int w, @JsonProperty("h") int h) {
      this.m_w = w;
      this.m_h = h;
    }

    /**
     * Gets the w.
     *
     * @return the value
     */
    public int getW() {
      return this.m_w;
    }

    /**
     * Gets the h.
     *
     * @return the value
     */
    public int getH() {
      return this.m_h;
    }
  }

  private PortSize m_worksheetPortSize;
  private PortSize m_dashboardPortSize;
  private ApplySheetLinkParams m_showParams;
  private String m_sheetName;

  @JsonProperty(value = "locale")
  private String m_locale;

  @JsonProperty(value = "workbookLocale")
  private String m_workbookLocale;

  @JsonProperty(value = "language")
  private String m_language;

  @JsonProperty(value = "browserRenderingSupportedAndConfigured")
  private boolean m_browserRenderingSupportedAndConfigured;

  @JsonProperty(value = "browserRenderingThreshold")
  private int m_browserRenderingThreshold;

  @JsonProperty(value = "filterTileSize")
  private int m_filterTileSize;
  @JsonProperty(value = "devicePixelRatio")
  private float m_devicePixelRatio;
  @JsonProperty(value = "imageSizeLimit")
  private int m_imageSizeLimit;
  @JsonProperty(value = "transparentLineMarkLimit")
  private int m_transparentLineMarkLimit;
  @JsonProperty(value = "clientRenderPixelLimit")
  private int m_clientRenderPixelLimit;
  @JsonProperty(value = "formatDataValueLocally")
  private boolean m_formatDataValueLocally;
  @JsonProperty(value = "clientNum")
  private int m_clientNum;
  @JsonProperty(value = "needsClone")
  private boolean m_needsClone;
  @JsonProperty("stickySessionKey")
  private String m_stickySessionKey;
  /**
   * The default is "", so the getter returns null only after an explicit null set.
   */
  @JsonProperty(value = "syncSessionState")
  private String m_syncSessionState = "";
  /**
   * The getter returns this same mutable map, so callers can add flags in place. setSessionFlags
   * replaces the reference rather than merging.
   */
  @JsonProperty(value = "sessionFlags")
  private Map<String, Boolean> m_sessionFlags = new HashMap<String, Boolean>();
  @JsonProperty(value = "verboseMode")
  private boolean m_verboseMode;
  /**
   * The default is "", so the value is left out of the JSON until it holds text.
   */
  @JsonProperty(value = "userAgent")
  private String m_userAgent = "";
  /**
   * The default is "", so the value is left out of the JSON until it holds text.
   */
  @JsonProperty(value = "deviceTypeOverride")
  private String m_deviceTypeOverride = "";
  /**
   * Deserialized through the PortSize creator. It stays null when the property is absent.
   */
  @JsonProperty(value = "clientDimension")
  private PortSize m_clientDimension;
  @JsonProperty(value = "keychainVersion")
  private long m_keychainVersion;

  @JsonProperty(value = "isOfflineMode")
  private boolean m_isOfflineMode = false;

  @JsonProperty(value = "recoveryOldSessionId")
  private String m_recoveryOldSessionId;

  /**
   * Null by default, so the getter may return null and the property is omitted.
   */
  @JsonProperty(value = "recoveryTickets")
  private List<String> m_recoveryTickets = null;

  @JsonProperty(value = "renderMapsClientSide")
  private boolean m_renderMapsClientSide = false;

  @JsonProperty(value = "isMarkAnimationEnabled")
  private boolean m_isMarkAnimationEnabled = false;

  @JsonProperty(value = "allowAutogenWorksheetPhoneLayouts")
  private boolean m_allowAutogenWorksheetPhoneLayouts = false;

  private boolean m_allowDeferredBootstrap;

  /**
   * The Constructor.
   *
   * @param sessionId the session id
   */
  public BootstrapParams(String sessionId) {
    super(sessionId);
  }

  /**
   * The name getIsOfflineMode yields the property "isOfflineMode", matching the field annotation.
   * Renaming it isOfflineMode() would derive "offlineMode" instead.
   */
  public boolean getIsOfflineMode() { return this.m_isOfflineMode; }
  public void setIsOfflineMode(boolean offlineMode) { this.m_isOfflineMode = offlineMode; }

  public String getUserAgent() {
    return this.m_userAgent;
  }

  public void setUserAgent(String userAgent) {
    this.m_userAgent = userAgent;
  }

  public long getKeychainVersion() {
    return this.m_keychainVersion;
  }

  public void setKeychainVersion(long keychainVersion) {
    this.m_keychainVersion = keychainVersion;
  }

  public PortSize getClientDimension() {
    return this.m_clientDimension;
  }

  public void setClientDimension(PortSize clientDimension) {
    this.m_clientDimension = clientDimension;
  }

  public String getDeviceTypeOverride() {
    return this.m_deviceTypeOverride;
  }

  public void setDeviceTypeOverride(String deviceTypeOverride) {
    this.m_deviceTypeOverride = deviceTypeOverride;
  }

  public boolean getVerboseMode() {
    return this.m_verboseMode;
  }

  public void setVerboseMode(boolean verboseMode) {
    this.m_verboseMode = verboseMode;
  }

  /**
   * This returns the live map, not a copy.
   */
  public Map<String, Boolean> getSessionFlags() {
    return this.m_sessionFlags;
  }
  
  public void setSessionFlags(Map<String, Boolean> sessionFlags) {
    this.m_sessionFlags = sessionFlags;
  }

  public String getSyncSessionState() {
    return this.m_syncSessionState;
  }

  public void setSyncSessionState(String syncSessionState) {
    this.m_syncSessionState = syncSessionState;
  }

  public int getClientNum() {
    return this.m_clientNum;
  }

  public void setClientNum(int clientNum) {
    this.m_clientNum = clientNum;
  }

  public boolean getNeedsClone() {
    return this.m_needsClone;
  }

  public void setNeedsClone(boolean needsClone) {
    this.m_needsClone = needsClone;
  }

  public boolean getFormatDataValueLocally() {
    return this.m_formatDataValueLocally;
  }

  public void setFormatDataValueLocally(boolean formatDataValueLocally) {
    this.m_formatDataValueLocally = formatDataValueLocally;
  }

  public int getClientRenderPixelLimit() {
    return this.m_clientRenderPixelLimit;
  }

  public void setClientRenderPixelLimit(int clientRenderPixelLimit) {
    this.m_clientRenderPixelLimit = clientRenderPixelLimit;
  }

  public int getTransparentLineMarkLimit() {
    return this.m_transparentLineMarkLimit;
  }

  public void setTransparentLineMarkLimit(int transparentLineMarkLimit) {
    this.m_transparentLineMarkLimit = transparentLineMarkLimit;
  }

  public int getImageSizeLimit() {
    return this.m_imageSizeLimit;
  }

  public void setImageSizeLimit(int imageSizeLimit) {
    this.m_imageSizeLimit = imageSizeLimit;
  }

  public float getDevicePixelRatio() {
    return this.m_devicePixelRatio;
  }

  public void setDevicePixelRatio(float devicePixelRatio) {
    this.m_devicePixelRatio = devicePixelRatio;
  }

  public int getFilterTileSize() {
    return this.m_filterTileSize;
  }

  public void setFilterTileSize(int filterTileSize) {
    this.m_filterTileSize = filterTileSize;
  }

  public int getBrowserRenderingThreshold() {
    return this.m_browserRenderingThreshold;
  }

  public void setBrowserRenderingThreshold(int browserRenderingThreshold) {
    this.m_browserRenderingThreshold = browserRenderingThreshold;
  }

  public boolean getBrowserRenderingSupportedAndConfigured() {
    return this.m_browserRenderingSupportedAndConfigured;
  }

  public void setBrowserRenderingSupportedAndConfigured(boolean browserRenderingSupportedAndConfigured) {
    this.m_browserRenderingSupportedAndConfigured = browserRenderingSupportedAndConfigured;
  }

  @JsonIgnore
  public ApplySheetLinkParams getShowParams() {
    return this.m_showParams;
  }

  public void setShowParams(ApplySheetLinkParams ascParams) {
    this.m_showParams = ascParams;
  }

  public String getLocale() {
    return this.m_locale;
  }

  public void setLocale(String locale) {
    this.m_locale = locale;
  }

  public String getWorkbookLocale() {
    return this.m_workbookLocale;
  }

  public void setWorkbookLocale(String workbookLocale) {
    this.m_workbookLocale = workbookLocale;
  }

  public String getLanguage() {
    return this.m_language;
  }

  public void setLanguage(String language) {
    this.m_language = language;
  }

  /**
   * Get sticky session key.
   *
   * @return the sticky session key
   */
  public String getStickySessionKey() {
    return this.m_stickySessionKey;
  }

  /**
   * Set sticky session key.
   *
   * @param stickySessionKey the sticky session key
   */
  public void setStickySessionKey(String stickySessionKey) {
    m_stickySessionKey = stickySessionKey;
  }

  /**
   * Gets the worksheet port size.
   *
   * @return the worksheet port size
   */
  public PortSize getWorksheetPortSize() {
    // Returns null until set from code.
    return this.m_worksheetPortSize;
  }

  public String getRecoveryOldSessionId() {
    return this.m_recoveryOldSessionId;
  }

  public void setRecoveryOldSessionId(String oldSessionId) {
    this.m_recoveryOldSessionId = oldSessionId;
  }

  /**
   * Setter for m_recoveryTickets.
   *
   * @param tickets a List of tickets to be set.
   */
  public void setRecoveryTickets(List<String> tickets) {
    this.m_recoveryTickets = tickets;
  }

  /**
   * Getter for m_recoveryTickets.
   *
   * @return a List of tickets.
   */
  public List<String> getRecoveryTickets() {
    return this.m_recoveryTickets;
  }

  /**
   * Sets the worksheet port size.
   *
   * @param worksheetPortSize the worksheet port size
   */
  @JsonIgnore
  public void setWorksheetPortSize(PortSize worksheetPortSize) {
    this.m_worksheetPortSize = worksheetPortSize;
  }

  /**
   * Gets the dashboard port size.
   *
   * @return the dashboard port size
   */
  public PortSize getDashboardPortSize() {
    return this.m_dashboardPortSize;
  }

  /**
   * Sets the dashboard port size.
   *
   * @param dashboardPortSize the new dashboard port size
   */
  @JsonIgnore
  public void setDashboardPortSize(PortSize dashboardPortSize) {
    this.m_dashboardPortSize = dashboardPortSize;
  }

  /**
   * Gets the sheet name.
   *
   * @return the sheet name
   */
  public String getSheetName() {
    return this.m_sheetName;
  }

  /**
   * Sets the sheet name.
   *
   * @param sheetName
   *          the new sheet name
   */
  @JsonIgnore
  public void setSheetName(String sheetName) {
    this.m_sheetName = sheetName;
  }

  /**
   * Get whether we render maps client side.
   *
   * @return whether maps are rendered client side
   */
  public boolean getRenderMapsClientSide() {
    return this.m_renderMapsClientSide;
  }

  /**
   * Set whether we render maps client side.
   *
   * @param renderMapsClientSide whether maps are rendered client side
   */
  public void setRenderMapsClientSide(boolean renderMapsClientSide) {
    this.m_renderMapsClientSide = renderMapsClientSide;
  }

  /**
   * Get whether or not client-side maps should render animated mark transitions.
   *
   * @return isMarkAnimationEnabled
   */
  public boolean getIsMarkAnimationEnabled() {
    return m_isMarkAnimationEnabled;
  }

  /**
   * Sets whether or not client-side map should render animated mark transitions.
   *
   * @param isMarkAnimationEnabled True if mark transition animation is enabled
   */
  public void setIsMarkAnimationEnabled(boolean isMarkAnimationEnabled) {
    m_isMarkAnimationEnabled = isMarkAnimationEnabled;
  }

  /**
  * Returns whether or not to auto generate worksheet phone layouts on bootstrap.
  * @return Boolean whether or not auto generate worksheet phone layouts on bootstrap is enabled.
  */
  public boolean getAllowAutogenWorksheetPhoneLayouts() {
    return m_allowAutogenWorksheetPhoneLayouts;
  }

  /**
  * Sets whether or not to auto generate worksheet phone layouts on bootstrap.
  * @param allowAutogenWorksheetPhoneLayouts Whether or not auto generate worksheet phone layouts is enabled.
  */
  public void setAllowAutogenWorksheetPhoneLayouts(boolean allowAutogenWorksheetPhoneLayouts) {
    this.m_allowAutogenWorksheetPhoneLayouts = allowAutogenWorksheetPhoneLayouts;
  }

  @JsonIgnore
  public boolean getAllowDeferredBootstrap() {
    return m_allowDeferredBootstrap;
  }

  @JsonIgnore
  public void setAllowDeferredBootstrap(boolean allowDeferredBootstrap) {
    m_allowDeferredBootstrap = allowDeferredBootstrap;
  }
}
