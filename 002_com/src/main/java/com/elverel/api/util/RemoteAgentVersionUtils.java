package com.elverel.api.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.utils.Version;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utils for dealing with remote agent versions using tableau-utils.
 */
@Component
public class RemoteAgentVersionUtils {
  private static final Logger LOGGER = LoggerFactory.getLogger(RemoteAgentVersionUtils.class);

  private final IAppConfig m_app;
  private final Version m_latestBridgeVersion;

  static final String REMOTE_AGENT_LATEST_VERSION_PROPERTY = "saas.remote_agents.latest.version";

  @Autowired
  public RemoteAgentVersionUtils(final IAppConfig app) {
    m_app = app;
    // The latest version is read once, when the bean is built, so a config change only takes
    // effect in a new instance.
    m_latestBridgeVersion = getLatestBridgeVersion();
  }

  public boolean remoteAgentNeedsUpgrade(final String version) {
    try {
      if (StringUtils.isEmpty(version)) {
        // No version to compare against, so don't warn
        return false;
      }

      // Internal builds such as "dev.5" are never flagged. Numeric ones such as "10.5" go on to
      // the comparison.
      if (isInternalBuild(version)) {
        return false;
      }

      final Version curVersion = Version.newStrictVersion(version);
      // Only a result of -1 counts as needing an upgrade, so equal or newer versions return false.
      return curVersion.compareTo(m_latestBridgeVersion) == -1;
    } catch (final Exception ex) {
      LOGGER.warn("Failed to determine if remote agent is latest", ex);
      return false;
    }
  }

  /**
   * Returns the latest supported remote agent version as specified in our configs.
   */
  private Version getLatestBridgeVersion() {
    final String version = m_app.getString(REMOTE_AGENT_LATEST_VERSION_PROPERTY);
    return Version.newVersion(version);
  }

  /**
   * An internal build has at least two dot-separated segments and a non-numeric first segment.
   */
  private boolean isInternalBuild(final String version) {
    final String[] subStrs = version.split("\\.");

    if (subStrs.length < 2) {
      return false;
    }

    return !StringUtils.isNumeric(subStrs[0]);
  }
}
