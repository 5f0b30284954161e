/*
 * Holds a service's manifest (its actions, packages, timeouts, auto-restart policy, service
 * manager, microservices and feature flags) and reads or writes it as JSON. Jackson creates
 * instances only through the nested Builder, so each JSON property goes through the matching
 * with-method and its checks. The private constructor leaves every field at its declared default
 * until a with-method overwrites it. The Builder can also start from an existing manifest so
 * callers can change a few values and build again. equals and hashCode use the same fields, and
 * each agent timeout getter adds a fixed 50 seconds to the stored timeout.
 */
package com.elverel.service;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Strings;
import com.elverel.json.Json;
import com.elverel.service.servicemanifest.model.RestartIfDown;
import com.elverel.service.status.StatusQueryDataType;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@JsonDeserialize(builder = ServiceManifest.Builder.class)
public final class ServiceManifest {

  // Disable timeouts larger than this are clamped to it by the builder.
  public static final int MAX_DISABLE_TIMEOUT_SECONDS = 60;
  /**
   * Starting value of the disable timeout when JSON or the caller never sets one; it is below the
   * clamp limit above.
   */
  public static final int DEFAULT_DISABLE_TIMEOUT_SECONDS = 30;
  /**
   * Has no default; it stays null unless withActions is called, and withActions rejects null.
   */
  private ServiceActions m_actions;
  /**
   * Starts as an empty list, so getPackages returns an empty list rather than null when no
   * packages are given.
   */
  private List<Package> m_packages = new ArrayList<>();
  /**
   * Restart policy defaults: wait 10 seconds, look back over a 60-second window, and allow at most
   * 3 attempts; each with-method accepts only values above zero.
   */
  private int m_autoRestartDelaySeconds = 10;
  private int m_autoRestartLookbackWindowSeconds = 60;
  private int m_autoRestartMaxAttempts = 3;
  private boolean m_isAutoEnable = false;
  private String m_description;
  private String m_displayName;
  /**
   * Enable and install default to 600 seconds, uninstall to 120, and disable to 30; the
   * with-methods require positive values.
   */
  private int m_enableTimeoutSeconds = 600;
  private int m_disableTimeoutSeconds = DEFAULT_DISABLE_TIMEOUT_SECONDS;
  private int m_installTimeoutSeconds = 600;
  private int m_uninstallTimeoutSeconds = 120;
  /**
   * Fixed margin added to each timeout for the agent-side value. It is not settable through the
   * builder and is not part of equals or hashCode.
   */
  private final double m_agentTimeoutFactor = 50.0;
  private IServiceManager.ServiceManagerType m_serviceManager;
  private String m_baseName;
  private String m_linuxKillMode;

  /**
   * Both microservice maps start empty, and their with-methods reject null, so the getters never
   * return null.
   */
  private Map<String, String> m_microservices = new HashMap<>();
  private Map<String, MicroserviceOptions> m_microserviceOptions = new HashMap<>();
  private boolean m_supportsDelegation = false;
  private StatusQueryDataType m_statusQuery;
  private List<String> m_additionalPorts = new ArrayList<>();
  private boolean m_requiresLicense;
  private boolean m_writeSearchServerTrustStore;
  private boolean m_deployMessageBusConfigurations;
  /**
   * Boxed so that null can stand for "not set", unlike the primitive timeouts, which always hold a
   * number.
   */
  private Integer m_statusDownBeforeRestartTimeoutSeconds;
  private RestartIfDown m_restartIfDown;
  /**
   * Defaults to true; the String-based with-method also yields true for a null or empty value.
   */
  private boolean m_enableLoggingJarDeployment = true;
  private int m_saveHeapdumpsCount = 3;

  private ServiceManifest() {
  }

  public int getAutoRestartDelaySeconds() {
    return m_autoRestartDelaySeconds;
  }

  public int getAutoRestartLookbackWindowSeconds() {
    return m_autoRestartLookbackWindowSeconds;
  }

  public int getAutoRestartMaxAttempts() {
    return m_autoRestartMaxAttempts;
  }

  public ServiceActions getActions() {
    return m_actions;
  }

  public StatusQueryDataType getStatusQuery() {
    return m_statusQuery;
  }

  public boolean isAutoEnable() {
    return m_isAutoEnable;
  }

  public String getDescription() {
    return m_description;
  }

  public String getDisplayName() {
    return m_displayName;
  }

  public int getEnableTimeoutSeconds() {
    return m_enableTimeoutSeconds;
  }

  /**
   * Adds the 50.0 margin in double arithmetic and truncates back to int, e.g. the default 600
   * gives 650.
   */
  public int getAgentEnableTimeoutSeconds() {
    return (int) (m_enableTimeoutSeconds + m_agentTimeoutFactor);
  }

  public int getDisableTimeoutSeconds() {
    return m_disableTimeoutSeconds;
  }

  /**
   * With the default 30 this returns 80; after a clamped withDisableTimeoutSeconds(90) the stored
   * 60 gives 110.
   */
  public int getAgentDisableTimeoutSeconds() {
    return (int) (m_disableTimeoutSeconds + m_agentTimeoutFactor);
  }

  public int getInstallTimeoutSeconds() {
    return m_installTimeoutSeconds;
  }

  public int getAgentInstallTimeoutSeconds() {
    return (int) (m_installTimeoutSeconds + m_agentTimeoutFactor);
  }

  public int getUninstallTimeoutSeconds() {
    return m_uninstallTimeoutSeconds;
  }

  public int getAgentUninstallTimeoutSeconds() {
    return (int) (m_uninstallTimeoutSeconds + m_agentTimeoutFactor);
  }

  public IServiceManager.ServiceManagerType getServiceManager() {
    return m_serviceManager;
  }

  /**
   * Returns the stored list itself, so changes made through it alter this manifest and any
   * manifest built by copying from it.
   */
  public List<Package> getPackages() {
    return m_packages;
  }

  public String getBaseName() {
    return m_baseName;
  }

  public String getLinuxKillMode() {
    return m_linuxKillMode;
  }

  public Map<String, String> getMicroservices() {
    return m_microservices;
  }

  public Map<String, MicroserviceOptions> getMicroserviceOptions() {
    return m_microserviceOptions;
  }

  public boolean getSupportsDelegation() {
    return m_supportsDelegation;
  }

  public List<String> getAdditionalPorts() {
    return m_additionalPorts;
  }

  public boolean getRequiresLicense() {
    return m_requiresLicense;
  }

  public boolean isWriteSearchServerTrustStore() {
    return m_writeSearchServerTrustStore;
  }

  public boolean getDeployMessageBusConfigurations() {
    return m_deployMessageBusConfigurations;
  }

  public Integer getStatusDownBeforeRestartTimeoutSeconds() {
    return m_statusDownBeforeRestartTimeoutSeconds;
  }

  public RestartIfDown getRestartIfDown() {
    return m_restartIfDown;
  }

  public int getSaveHeapdumpsCount() {
    return m_saveHeapdumpsCount;
  }

  public boolean getEnableLoggingJarDeployment() {
    return m_enableLoggingJarDeployment;
  }

  /**
   * Loads JSON representation of the service manifest from file.
   *
   * @param filePath path to the service manifest.
   * @return Service Manifest object.
   */
  public static ServiceManifest loadJson(Path filePath) {
    // Deserialization goes through the Builder, so the constructor's base-name validation and
    // every with-method check run during loading.
    ServiceManifest serviceManifest =
        Json.readValue(filePath, ServiceManifest.class);
    return serviceManifest;
  }

  /**
   * Loads JSON representation of the service manifest from stream.
   *
   * @param stream The input stream.
   * @return Service Manifest object.
   */
  public static ServiceManifest loadJson(InputStream stream) {
    ServiceManifest serviceManifest = Json.readValue(stream, ServiceManifest.class);
    return serviceManifest;
  }

  /**
   * Serializes this service manifest as JSON to specified file.
   *
   * @param filePath target file to write to.
   */
  public void saveJson(Path filePath) {
    // Writes indented JSON through the shared Json helper; the stream overload below does the same
    // for an OutputStream.
    Json.writePrettyValue(filePath, this);
  }

  /**
   * Serializes this service manifest as JSON to given stream.
   *
   * @param stream target stream to write to.
   */
  public void saveJson(OutputStream stream) {
    Json.writePrettyValue(stream, this);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    // Exact class comparison; since the class is final this is the same as an instanceof check,
    // with null handled just above.
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    // Compares the same fields that hashCode hashes, so equal manifests always produce equal hash
    // codes.
    ServiceManifest rhs = (ServiceManifest)obj;
    return new EqualsBuilder()
        .append(rhs.m_isAutoEnable, m_isAutoEnable)
        .append(rhs.m_autoRestartDelaySeconds, m_autoRestartDelaySeconds)
        .append(rhs.m_autoRestartLookbackWindowSeconds, m_autoRestartLookbackWindowSeconds)
        .append(rhs.m_autoRestartMaxAttempts, m_autoRestartMaxAttempts)
        .append(rhs.m_disableTimeoutSeconds, m_disableTimeoutSeconds)
        .append(rhs.m_enableTimeoutSeconds, m_enableTimeoutSeconds)
        .append(rhs.m_installTimeoutSeconds, m_installTimeoutSeconds)
        .append(rhs.m_uninstallTimeoutSeconds, m_uninstallTimeoutSeconds)
        .append(rhs.m_serviceManager, m_serviceManager)
        .append(rhs.m_baseName, m_baseName)
        .append(rhs.m_linuxKillMode, m_linuxKillMode)
        .append(rhs.m_description, m_description)
        .append(rhs.m_displayName, m_displayName)
        .append(rhs.m_actions, m_actions)
        .append(rhs.m_microservices, m_microservices)
        .append(rhs.m_microserviceOptions, m_microserviceOptions)
        .append(rhs.m_supportsDelegation, m_supportsDelegation)
        .append(rhs.m_statusQuery, m_statusQuery)
        .append(rhs.m_requiresLicense, m_requiresLicense)
        .append(rhs.m_writeSearchServerTrustStore, m_writeSearchServerTrustStore)
        .append(rhs.m_deployMessageBusConfigurations, m_deployMessageBusConfigurations)
        .append(rhs.m_statusDownBeforeRestartTimeoutSeconds, m_statusDownBeforeRestartTimeoutSeconds)
        .append(rhs.m_restartIfDown, m_restartIfDown)
        .append(rhs.m_saveHeapdumpsCount, m_saveHeapdumpsCount)
        .append(rhs.m_enableLoggingJarDeployment, m_enableLoggingJarDeployment)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // 17 and 31 are the odd seed and multiplier HashCodeBuilder requires; reordering the appends
    // changes the resulting value but not its consistency with equals.
    return new HashCodeBuilder(17, 31).
        append(m_isAutoEnable).
        append(m_autoRestartDelaySeconds).
        append(m_autoRestartLookbackWindowSeconds).
        append(m_autoRestartMaxAttempts).
        append(m_baseName).
        append(m_linuxKillMode).
        append(m_displayName).
        append(m_actions).
        append(m_description).
        append(m_disableTimeoutSeconds).
        append(m_enableTimeoutSeconds).
        append(m_installTimeoutSeconds).
        append(m_uninstallTimeoutSeconds).
        append(m_serviceManager).
        append(m_microservices).
        append(m_microserviceOptions).
        append(m_supportsDelegation).
        append(m_statusQuery).
        append(m_requiresLicense).
        append(m_writeSearchServerTrustStore).
        append(m_deployMessageBusConfigurations).
        append(m_statusDownBeforeRestartTimeoutSeconds).
        append(m_restartIfDown).
        append(m_saveHeapdumpsCount).
        append(m_enableLoggingJarDeployment).
        toHashCode();
  }

  /**
   * Builder class for {@link com.elverel.service.ServiceManifest} objects.
   */
  public static final class Builder {
    /**
     * The manifest being filled in; build hands out this same instance, so calling with-methods
     * after build still changes the manifest already returned.
     */
    private ServiceManifest m_target;

    /**
     * Copy constructor: scalar fields are copied, but lists, maps and other objects are assigned
     * by reference, so the new manifest shares those instances with the source.
     */
    public Builder(ServiceManifest source) {
      m_target = new ServiceManifest();
      m_target.m_actions = source.m_actions;
      m_target.m_autoRestartDelaySeconds = source.m_autoRestartDelaySeconds;
      m_target.m_autoRestartLookbackWindowSeconds = source.m_autoRestartLookbackWindowSeconds;
      m_target.m_autoRestartMaxAttempts = source.m_autoRestartMaxAttempts;
      m_target.m_baseName = source.m_baseName;
      m_target.m_description = source.m_description;
      m_target.m_disableTimeoutSeconds = source.m_disableTimeoutSeconds;
      m_target.m_displayName = source.m_displayName;
      m_target.m_enableTimeoutSeconds = source.m_enableTimeoutSeconds;
      m_target.m_installTimeoutSeconds = source.m_installTimeoutSeconds;
      m_target.m_isAutoEnable = source.m_isAutoEnable;
      m_target.m_packages = source.m_packages;
      m_target.m_serviceManager = source.m_serviceManager;
      m_target.m_uninstallTimeoutSeconds = source.m_uninstallTimeoutSeconds;
      m_target.m_linuxKillMode = source.m_linuxKillMode;
      m_target.m_microservices = source.m_microservices;
      m_target.m_microserviceOptions = source.m_microserviceOptions;
      m_target.m_supportsDelegation = source.m_supportsDelegation;
      m_target.m_statusQuery = source.m_statusQuery;
      m_target.m_additionalPorts = source.m_additionalPorts;
      m_target.m_requiresLicense = source.m_requiresLicense;
      m_target.m_writeSearchServerTrustStore = source.m_writeSearchServerTrustStore;
      m_target.m_deployMessageBusConfigurations = source.m_deployMessageBusConfigurations;
      m_target.m_statusDownBeforeRestartTimeoutSeconds = source.m_statusDownBeforeRestartTimeoutSeconds;
      m_target.m_restartIfDown = source.m_restartIfDown;
      m_target.m_saveHeapdumpsCount = source.m_saveHeapdumpsCount;
      m_target.m_enableLoggingJarDeployment = source.m_enableLoggingJarDeployment;
    }

    /**
     * Entry point Jackson uses for deserialization; baseName is the one property passed to the
     * constructor, and every other property is applied afterwards through a with-method.
     */
    @JsonCreator
    public Builder(@JsonProperty("baseName") String baseNameVal) {
      m_target = new ServiceManifest();
      // The name goes through ServiceValidators before it is stored, so a rejected name stops
      // construction before any other property is read.
      ServiceValidators.validateBaseServiceName(baseNameVal);
      m_target.m_baseName = baseNameVal;
    }

    /**
     * Performs no validation of its own; every check has already run in the constructor and the
     * with-methods.
     */
    public ServiceManifest build() {
      return m_target;
    }

    public Builder withActions(ServiceActions value) {
      checkNotNull(value);
      m_target.m_actions = value;
      return this;
    }

    public Builder withAutoRestartDelaySeconds(int value) {
      // Zero and negative values throw IllegalArgumentException with the value in the message,
      // e.g. "Actual is 0".
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      m_target.m_autoRestartDelaySeconds = value;
      return this;
    }

    public Builder withAutoRestartLookbackWindowSeconds(int value) {
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      m_target.m_autoRestartLookbackWindowSeconds = value;
      return this;
    }

    public Builder withAutoRestartMaxAttempts(int value) {
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      m_target.m_autoRestartMaxAttempts = value;
      return this;
    }

    public Builder withStatusQuery(StatusQueryDataType value) {
      m_target.m_statusQuery = value;
      return this;
    }

    public Builder withAutoEnable(boolean value) {
      // Auto-enable and TabSvc are mutually exclusive. This method checks only a service manager
      // set earlier, and withServiceManager checks the reverse, so whichever of the two is set
      // second throws.
      if (value && m_target.m_serviceManager != null
          && m_target.m_serviceManager.equals(IServiceManager.ServiceManagerType.TabSvc)) {
        throw new IllegalArgumentException("Service controlled by tabsvc cannot be auto enabled.");
      }
      m_target.m_isAutoEnable = value;
      return this;
    }

    public Builder withDescription(String value) {
      // Rejects both null and the empty string, so a blank description or display name never
      // replaces the default null.
      checkArgument(!Strings.isNullOrEmpty(value));
      m_target.m_description = value;
      return this;
    }

    public Builder withDisplayName(String value) {
      checkArgument(!Strings.isNullOrEmpty(value));
      m_target.m_displayName = value;
      return this;
    }

    public Builder withSupportsDelegation(boolean value) {
      m_target.m_supportsDelegation = value;
      return this;
    }

    public Builder withInstallTimeoutSeconds(int value) {
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      m_target.m_installTimeoutSeconds = value;
      return this;
    }

    public Builder withUninstallTimeoutSeconds(int value) {
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      m_target.m_uninstallTimeoutSeconds = value;
      return this;
    }

    public Builder withEnableTimeoutSeconds(int value) {
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      m_target.m_enableTimeoutSeconds = value;
      return this;
    }

    public Builder withDisableTimeoutSeconds(int value) {
      checkArgument(value > 0, "Value should be positive. Actual is %d", value);
      // Values above 60 are accepted but lowered to 60 rather than rejected, e.g. 90 is stored as
      // 60.
      if (value > MAX_DISABLE_TIMEOUT_SECONDS) {
        // Clamp larger values to the maximum.
        value = MAX_DISABLE_TIMEOUT_SECONDS;
      }
      m_target.m_disableTimeoutSeconds = value;
      return this;
    }

    public Builder withPackages(List<Package> value) {
      checkNotNull(value);
      m_target.m_packages = value;
      return this;
    }

    public Builder withServiceManager(IServiceManager.ServiceManagerType value) {
      checkNotNull(value);
      // Mirror of the check in withAutoEnable; it throws only if auto-enable was already set to
      // true on this builder.
      if (value.equals(IServiceManager.ServiceManagerType.TabSvc) && m_target.m_isAutoEnable) {
        throw new IllegalArgumentException("Services that are auto enable cannot be controlled by tabsvc.");
      }
      m_target.m_serviceManager = value;
      return this;
    }

    public Builder withLinuxKillMode(String value) {
      checkArgument(!Strings.isNullOrEmpty(value));
      // The check sees only a service manager set before this call, so it applies when the service
      // manager is set first.
      if (m_target.m_serviceManager != null
          && m_target.m_serviceManager.equals(IServiceManager.ServiceManagerType.TabSvc)) {
        throw new IllegalArgumentException("Service controlled by tabsvc cannot specify KillMode.");
      }
      m_target.m_linuxKillMode = value;
      return this;
    }

    /**
     * The given map is stored as is, not copied, so later changes the caller makes to it show up
     * in the manifest.
     */
    public Builder withMicroservices(Map<String, String> value) {
      checkNotNull(value);
      m_target.m_microservices = value;
      return this;
    }

    public Builder withMicroserviceOptions(Map<String, MicroserviceOptions> value) {
      checkNotNull(value);
      m_target.m_microserviceOptions = value;
      return this;
    }

    public Builder withAdditionalPorts(List<String> value) {
      checkNotNull(value);
      m_target.m_additionalPorts = value;
      return this;
    }

    public Builder withRequiresLicense(boolean requiresLicense) {
      m_target.m_requiresLicense = requiresLicense;
      return this;
    }

    public Builder withWriteSearchServerTrustStore(boolean writeSearchServerTrustStore) {
      m_target.m_writeSearchServerTrustStore = writeSearchServerTrustStore;
      return this;
    }

    public Builder withDeployMessageBusConfigurations(boolean deployMessageBusConfigurations) {
      m_target.m_deployMessageBusConfigurations = deployMessageBusConfigurations;
      return this;
    }

    /**
     * Accepts null, which clears any value already set.
     */
    public Builder withStatusDownBeforeRestartTimeoutSeconds(Integer statusDownBeforeRestartTimeoutSeconds) {
      m_target.m_statusDownBeforeRestartTimeoutSeconds = statusDownBeforeRestartTimeoutSeconds;
      return this;
    }

    public Builder withRestartIfDown(RestartIfDown restartIfDown) {
      m_target.m_restartIfDown = restartIfDown;
      return this;
    }

    /**
     * Stored without a range check, unlike the timeout and restart setters.
     */
    public Builder withSaveHeapdumpsCount(int saveHeapdumpsCount) {
      m_target.m_saveHeapdumpsCount = saveHeapdumpsCount;
      return this;
    }

    public Builder withEnableLoggingJarDeployment(String value) {
      // Any text other than a case-insensitive "true" gives false, e.g. "yes" yields false, while
      // null or "" keeps the default true.
      m_target.m_enableLoggingJarDeployment = Strings.isNullOrEmpty(value)
          ? true
          : Boolean.valueOf(value);
      return this;
    }
  }
}
