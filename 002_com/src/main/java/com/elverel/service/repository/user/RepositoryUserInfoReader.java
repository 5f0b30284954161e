/*
 * Picks the user-info source that matches the current repository configuration and forwards user
 * lookups to it. The constructor registers basic sources for the PACKAGED, GENERIC, RDS, GCP and
 * AZURE flavors in a map keyed by flavor. It also builds a separate hosted source and pushes the
 * config to all of them through updateConfig, which must be called again whenever the config
 * changes. getUserInfo goes to the hosted source when hosted, and otherwise to the map entry for
 * the configured flavor. getUserInfoForFlavor converts between flavors by passing normalized info
 * from the current flavor's source to the requested flavor's source.
 */
package com.elverel.service.repository.user;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryConstants;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.source.IRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.RepositoryUserSourceException;
import com.elverel.service.repository.user.source.impl.BasicRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.impl.HostedRepositoryUserInfoSource;
import com.elverel.service.repository.util.RepositoryConfigurationUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryUserInfoReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(RepositoryUserInfoReader.class);
    private IAppConfig m_appConfig;
    private RepositoryConfigurationUtils m_configurationUtils;
    /**
     * Keyed by flavor; addSource rejects a second source for the same flavor, so each key holds
     * exactly one source. The hosted source is kept out of this map.
     */
    private final Map<RepositoryFlavor, IRepositoryUserInfoSource> m_sources = new HashMap<>();
    private final HostedRepositoryUserInfoSource m_hostedSource;

    public RepositoryUserInfoReader(IAppConfig appConfig) {
        m_appConfig = appConfig;
        // Built from the constructor's config. updateConfig replaces it, so the
        // hosted and external checks follow the latest config.
        m_configurationUtils = new RepositoryConfigurationUtils(appConfig);

        addSource(new BasicRepositoryUserInfoSource(RepositoryFlavor.PACKAGED));
        addSource(new BasicRepositoryUserInfoSource(RepositoryFlavor.GENERIC));
        addSource(new BasicRepositoryUserInfoSource(RepositoryFlavor.RDS));
        addSource(new BasicRepositoryUserInfoSource(RepositoryFlavor.GCP));
        addSource(new BasicRepositoryUserInfoSource(RepositoryFlavor.AZURE));

        // Created after the map sources and before the updateConfig call below, which calls this
        // source and needs it non-null.
        m_hostedSource = new HostedRepositoryUserInfoSource();
        updateConfig(appConfig);
    }

    public void updateConfig(IAppConfig appConfig) {
        LOGGER.debug("Updating config");
        m_appConfig = appConfig;
        m_configurationUtils = new RepositoryConfigurationUtils(appConfig);

        // Each registered source and the hosted source receive the same config object.
        m_sources.values().forEach(source -> source.updateConfig(appConfig));

        m_hostedSource.updateConfig(appConfig);
    }

    /**
     * Cases: hosted gives PACKAGED whatever the external settings; not hosted with external
     * enabled gives the flavor parsed from external.service.pgsql.flavor; anything else gives
     * PACKAGED.
     */
    public RepositoryFlavor getCurrentFlavor() {
        if (!m_configurationUtils.isHosted() && m_configurationUtils.isExternalEnabled()) {
            final String flavorString = m_appConfig.getString(RepositoryConstants.EXTERNAL_FLAVOR);
            // An enabled external repository with no flavor key fails with a NullPointerException
            // here instead of falling back to PACKAGED.
            Preconditions.checkNotNull(flavorString, "An external repository was enabled but the flavor was not set");
            return RepositoryFlavor.fromString(flavorString);
        } else {
            return RepositoryFlavor.PACKAGED;
        }
    }

    private IRepositoryUserInfoSource getSource() {
        // The hosted check comes first, so a hosted setup never consults the flavor map even
        // though getCurrentFlavor reports PACKAGED for it.
        if (m_configurationUtils.isHosted()) {
            return m_hostedSource;
        } else {
            RepositoryFlavor flavor = getCurrentFlavor();
            IRepositoryUserInfoSource source = m_sources.get(flavor);

            if (source == null) {
                throw new RepositoryUserSourceException(String.format(
                        "An IRepositoryUserInfoSource for flavor %s has not been configured", flavor));
            }

            return source;
        }
    }

    private void addSource(IRepositoryUserInfoSource source) {
        LOGGER.trace("Adding IRepositoryUserInfoSource for flavor {}", source.getRepositoryFlavor());
        // putIfAbsent keeps the first registration and returns it, so a duplicate flavor is
        // reported without replacing the earlier source.
        IRepositoryUserInfoSource previous = m_sources.putIfAbsent(source.getRepositoryFlavor(), source);

        if (previous != null) {
            throw new RepositoryUserSourceException(String.format("IRepositoryUserInfoSource " +
                            "%s was already registered for flavor %s; cannot register %s",
                    previous, previous.getRepositoryFlavor(), source));
        }
    }

    public IRepositoryUserInfo getUserInfo(IRepositoryUser user) {
        LOGGER.debug("Looking up user info for user {}", user);
        return getSource().getUserInfo(user);
    }

    public IBasicRepositoryUserInfo getUserInfoForFlavor(IRepositoryUser user, RepositoryFlavor requestedFlavor) {
        // Example: when hosted, the current flavor is PACKAGED. A PACKAGED request then goes
        // through getSource and reaches the hosted source, while an RDS request converts from the
        // PACKAGED map source to the RDS one without touching the hosted source.
        RepositoryFlavor currentFlavor = getCurrentFlavor();

        if (currentFlavor == null) {
            throw new RepositoryUserSourceException("Missing flavor");
        }

        if (currentFlavor.equals(requestedFlavor)) {
            return getSource().getBasicUserInfo(user);
        }

        LOGGER.debug("Finding info for user {} for flavor {} to convert to  {}", user, currentFlavor, requestedFlavor);

        // So we're doing a weird thing here since we're looking up two sources manually
        // instead of using getSource() since we want to do conversion between two sources.
        // Looking up the source separately also more accurately does error handling.
        IRepositoryUserInfoSource currentSource = m_sources.get(currentFlavor);
        IRepositoryUserInfoSource requestedFlavorSource = m_sources.get(requestedFlavor);

        if (currentSource == null) {
            throw new RepositoryUserSourceException(
                    String.format("An IRepositoryUserInfoSource for current flavor %s " +
                            "has not been configured", currentFlavor));
        }

        if (requestedFlavorSource == null) {
            throw new RepositoryUserSourceException(
                    String.format("An IRepositoryUserInfoSource for requested flavor %s " +
                            "has not been configured", requestedFlavor));
        }

        // Conversion goes through a normalized form, so each source only maps its own flavor to
        // and from that form instead of to every other flavor.
        IBasicRepositoryUserInfo normalizedUserInfo = currentSource.getNormalizedUserInfo(user);

        return requestedFlavorSource.fromNormalizedUserInfo(normalizedUserInfo);
    }
}
