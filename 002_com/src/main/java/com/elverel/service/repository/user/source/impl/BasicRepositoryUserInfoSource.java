/*
 * Builds the set of database roles for a configured repository user. It reads usernames, secrets
 * and flags from an application config that must be supplied through updateConfig before any
 * lookup, because the config field starts out null. getUserInfo reads the primary, backup and base
 * role names and checks that they share the base name as a prefix. It then applies flavor rules
 * for superuser availability and row-level-security bypass, and returns one role, or primary,
 * backup and base roles when a backup username exists. getBasicUserInfo reads only the primary
 * values. The two required-property helpers turn a missing key into
 * RepositoryUserNotConfiguredException.
 */
package com.elverel.service.repository.user.source.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.RepositoryUserInfo;
import com.elverel.service.repository.user.source.IRepositoryUserInfoSource;
import com.elverel.service.repository.user.source.RepositoryUserNotConfiguredException;
import com.elverel.service.repository.user.source.RepositoryUserSourceException;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic implementation of IRepositoryUserInfoSource; specifies an explicit RepositoryFlavor it supports
 *
 */
public class BasicRepositoryUserInfoSource implements IRepositoryUserInfoSource
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(BasicRepositoryUserInfoSource.class);

    /**
     * Set once at construction; it drives the superuser and forced-enabled rules in getUserInfo.
     */
    private final RepositoryFlavor m_flavor;
    /**
     * Null until updateConfig is called; the property lookups dereference it, so calling them
     * earlier fails with NullPointerException.
     */
    private IAppConfig m_appConfig;

    public BasicRepositoryUserInfoSource(RepositoryFlavor flavor)
    {
        m_flavor = flavor;
    }

    /**
     * Exposes the current config to subclasses; it is null before updateConfig.
     */
    protected IAppConfig getAppConfig()
    {
        return m_appConfig;
    }

    @Override
    public RepositoryFlavor getRepositoryFlavor()
    {
        return m_flavor;
    }

    @Override
    public RepositoryUserInfo getUserInfo(IRepositoryUser user)
    {
        // With no enabled key the user counts as enabled; otherwise the key must resolve to a
        // Boolean or the helper throws.
        boolean enabled = user.getEnabledKey() == null || getRequiredBooleanPropertyForUser(user.getEnabledKey(),
                                                                                            user);
        final String primaryUsername = getRequiredStringPropertyForUser(user.getUsernameKey(), user);
        final String primarySecret = getRequiredStringPropertyForUser(user.getPasswordKey(), user);
        // Without password rotation the base role name is the primary username itself, so the
        // primary checks below pass for a non-null primary.
        final String baseRoleName =
            user.supportsPasswordRotation() ? getRequiredStringPropertyForUser(user.getBaseRoleKey(), user) :
                primaryUsername;

        // Backup values are optional: an absent key yields null rather than an exception, and a
        // null backup username selects the single-role result below.
        final String backupUsername = m_appConfig.getProperty(user.getPreviousUsernameKey(), String.class)
                                                 .orElse(null);
        final String backupSecret = m_appConfig.getProperty(user.getPreviousPasswordKey(), String.class)
                                               .orElse(null);

        // Both logins must extend the base name. For example, base app with primary app_b and
        // backup app_a passes, while primary app_b with no backup fails, because without a backup
        // the primary must equal the base exactly.
        if (baseRoleName != null)
        {
            if (primaryUsername == null)
            {
                throw new RepositoryUserNotConfiguredException(user, String.format(
                    "Primary username for user %s is missing", user));
            }

            if (!primaryUsername.startsWith(baseRoleName))
            {
                throw new RepositoryUserNotConfiguredException(user, String.format(
                    "Base username ('%s') for user %s did not match primary value ('%s')", baseRoleName,
                    user, primaryUsername));
            }
            if (backupUsername != null && !backupUsername.startsWith(baseRoleName))
            {
                throw new RepositoryUserNotConfiguredException(user, String.format(
                    "Base username ('%s') for user %s did not match backup value ('%s')", baseRoleName, user,
                    backupUsername));
            }
            if (backupUsername == null && !primaryUsername.equals(baseRoleName))
            {
                throw new RepositoryUserNotConfiguredException(user,
                                                               String.format(
                                                                   "Base username ('%s') for user %s did not exactly match primary value ('%s') when no backup was provided",
                                                                   baseRoleName, user, primaryUsername));
            }
        }

        boolean superuserAvailable = true;

        // RDS, AZURE and GCP never offer superuser; NONE and PACKAGED also force the user enabled,
        // overriding the configured flag.
        switch (getRepositoryFlavor())
        {
            case NONE:
            case PACKAGED:
                superuserAvailable = true;
                enabled = true;
                break;
            case GENERIC:
                superuserAvailable = true;
                break;
            case RDS:
            case AZURE:
            case GCP:
                superuserAvailable = false;
                break;
        }

        // Runs after the name checks, so naming errors are reported first; Azure rejects any user
        // that asks for row-level-security bypass.
        if (getRepositoryFlavor() == RepositoryFlavor.AZURE && user.needsBypassRoleLevelSecurity())
            throw new RepositoryUserSourceException(
                "Role " + user + " is configured for bypassRls but Azure doesn't support it");

        final Optional<Boolean> wantsSuperuser = user.needsElevatedPrivileges();
        // The requested elevation stays available as wantsSuperuser but becomes empty here when
        // the flavor offers no superuser.
        final Optional<Boolean> superuser = superuserAvailable ? wantsSuperuser : Optional.empty();

        // The base role is enabled only if it is one of the configured logins, meaning the primary
        // or backup equals the base name; a synthesized base role therefore ends up disabled.
        final boolean baseEnabled = enabled && (Objects.equals(primaryUsername, baseRoleName) ||
            Objects.equals(backupUsername, baseRoleName));
        final RepositoryUserInfo.Properties baseProperties = new RepositoryUserInfo.Properties(baseEnabled,
                                                                                               getRoleMembershipNames(
                                                                                                   user),
                                                                                               superuser,
                                                                                               wantsSuperuser,
                                                                                               wantsSuperuser,
                                                                                               Optional.of(
                                                                                                   true),
                                                                                               user.needsBypassRoleLevelSecurity());
        S_LOGGER.info("Setting up role {} with bypass:{}",
                      user.name(),
                      user.needsBypassRoleLevelSecurity());
        // With no backup, the checks above forced the primary to equal a non-null base name, so
        // the single primary role carries the base properties and the backup and base slots stay
        // null.
        if (backupUsername == null)
        {
            // No rotation support. Just use the primary key role information
            return new RepositoryUserInfo(new RepositoryUserInfo.Role(primaryUsername,
                                                                      primaryUsername,
                                                                      primarySecret,
                                                                      baseProperties),
                                          null,
                                          null);
        }

        // Rotating logins that are not the base role get no superuser settings and are made
        // members of the base role only.
        final RepositoryUserInfo.Properties derivedProperties = new RepositoryUserInfo.Properties(enabled,
                                                                                                  Collections.singletonList(
                                                                                                      baseRoleName),
                                                                                                  Optional.empty(),
                                                                                                  Optional.empty(),
                                                                                                  Optional.empty(),
                                                                                                  Optional.of(
                                                                                                      true),
                                                                                                  user.needsBypassRoleLevelSecurity());

        // Rotation supported. Base role determines some properties, and if it's not the same as the primary, need to infer the extra roles
        RepositoryUserInfo.Role baseRole = null;
        final RepositoryUserInfo.Role primary;

        // Primary
        if (Objects.equals(baseRoleName, primaryUsername))
        {
            baseRole = new RepositoryUserInfo.Role(primaryUsername, primaryUsername, primarySecret, baseProperties);
            primary = baseRole;
        }
        else
        {
            primary = new RepositoryUserInfo.Role(primaryUsername,
                                                  primaryUsername,
                                                  primarySecret,
                                                  derivedProperties);
        }

        // Backup
        final RepositoryUserInfo.Role backup;
        if (Objects.equals(baseRoleName, backupUsername))
        {
            baseRole = new RepositoryUserInfo.Role(backupUsername, backupUsername, backupSecret, baseProperties);
            backup = baseRole;
        }
        else
        {
            backup = new RepositoryUserInfo.Role(backupUsername, backupUsername, backupSecret, derivedProperties);
        }

        // Base
        if (baseRole == null)
        {
            // Neither login matched, as in base app, primary app_b, backup app_a: a separate base
            // role app is built with no secret and, per baseEnabled, disabled.
            baseRole = new RepositoryUserInfo.Role(baseRoleName, baseRoleName, null, baseProperties);
        }

        return new RepositoryUserInfo(primary, backup, baseRole);
    }

    /**
     * Reads only the enabled flag and the primary login, with no base-name checks and no flavor
     * override of enabled, unlike getUserInfo.
     */
    @Override
    public IBasicRepositoryUserInfo getBasicUserInfo(IRepositoryUser user)
    {
        boolean enabled = user.getEnabledKey() == null || getRequiredBooleanPropertyForUser(user.getEnabledKey(),
                                                                                            user);
        final String primaryUsername = getRequiredStringPropertyForUser(user.getUsernameKey(), user);
        final String primarySecret = getRequiredStringPropertyForUser(user.getPasswordKey(), user);

        return new RepositoryUserInfo(primaryUsername, primaryUsername, primarySecret, enabled);
    }

    @Override
    public List<IRepositoryUser> getRoleMemberships(IRepositoryUser user)
    {
        // Memberships come straight from the user definition; the config is not consulted here.
        return user.defaultRoleMemberships();
    }

    public List<String> getRoleMembershipNames(IRepositoryUser user)
    {
        final List<IRepositoryUser> memberships = getRoleMemberships(user);
        // Each membership maps to the config value of its base role key, and unset ones are logged
        // and dropped; with memberships A and B where only A is configured, the result holds A's
        // name alone.
        return memberships.stream().map(u -> {
            final Optional<String> usernameOpt = m_appConfig.getProperty(u.getBaseRoleKey(), String.class);
            return usernameOpt.orElseGet(() -> {
                S_LOGGER.warn("Role {} : Cannot find rolename for {} for membership; this may be expected", user, u);
                return null;
            });
        }).filter(Objects::nonNull).collect(Collectors.toList());

    }

    @Override
    public void updateConfig(IAppConfig config)
    {
        // Replaces the config used by every later lookup; nothing is cached, so a new config takes
        // effect on the next call.
        m_appConfig = config;
    }

    String getRequiredStringPropertyForUser(String propertyKey, IRepositoryUser user)
    {
        try
        {
            final String value = m_appConfig.getString(propertyKey);
            // Blank values or the literal string null only log a warning and are still returned,
            // so callers can receive them as usernames or secrets; only a missing key throws.
            if (StringUtils.isBlank(value) || value.equals("null")) {
                S_LOGGER.warn("Key: {} is not set. Looking for User: {}, Flavor: {}, Value: {}",
                        propertyKey,
                        user,
                        getRepositoryFlavor(),
                        value);
            }
            return value;
        }
        catch (NoSuchElementException e)
        {
            // Translates the config's missing-key exception into the user-specific not-configured
            // error.
            throw new RepositoryUserNotConfiguredException(user,
                                                           String.format(
                                                               "No value when looking for key %s for user %s in source for flavor %s",
                                                               propertyKey,
                                                               user,
                                                               getRepositoryFlavor()));
        }
    }

    Boolean getRequiredBooleanPropertyForUser(String propertyKey, IRepositoryUser user)
    {
        try
        {
            // Unlike the string helper there is no blank check; a missing key is translated the
            // same way.
            return m_appConfig.getRequiredProperty(propertyKey, Boolean.class);
        }
        catch (NoSuchElementException e)
        {
            throw new RepositoryUserNotConfiguredException(user,
                                                           String.format(
                                                               "No value when looking for key %s for user %s in source for flavor %s",
                                                               propertyKey,
                                                               user,
                                                               getRepositoryFlavor()));
        }
    }
}
