/*
 * Immutable snapshot of a site's third-party sign-in state: whether it is allowed, enabled and
 * enabled on the server, plus a flag for third-party authenticated users. One constructor takes
 * the enabled flag directly and leaves the settings set empty. The other derives that flag from
 * the set of enabled SiteUserAuthSetting values. Because equals and hashCode cover all five
 * fields, both forms compare by value.
 */
package com.elverel.domain.user.auth;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents an immutable view of the Third Party authentication state in a user site
 */
public class SiteThirdPartyAuthenticationState {

    /**
     * The Third Party authentication state used when a deployment has
     * no site level configuration of the Third Party authentication state.
     */
    public static final SiteThirdPartyAuthenticationState NOT_CONFIGURED =
            new SiteThirdPartyAuthenticationState(false, false, false, false);

    private final boolean m_isAllowed;
    private final boolean m_isEnabled;
    private final boolean m_hasThirdPartyAuthenticatedUsers;
    private final boolean m_isServerEnabled;
    /**
     * Never null, because each constructor stores either the shared empty set or an unmodifiable
     * copy.
     */
    private final Set<SiteUserAuthSetting> m_enabledAuthSettings;

    public SiteThirdPartyAuthenticationState(boolean isAllowed, boolean isEnabled, boolean isServerEnabled, boolean hasThirdPartyUsers) {
        m_isAllowed = isAllowed;
        m_isEnabled = isEnabled;
        m_isServerEnabled = isServerEnabled;
        m_hasThirdPartyAuthenticatedUsers = hasThirdPartyUsers;
        // In this form the enabled flag and the settings set are independent, so isEnabled can be
        // true while getEnabledAuthSettings is empty.
        m_enabledAuthSettings = Collections.emptySet();
    }

    /**
     * A state that names the third-party authentication settings enabled on the site; it counts as
     * enabled when that set is not empty.
     */
    public SiteThirdPartyAuthenticationState(boolean isAllowed, Set<SiteUserAuthSetting> enabledAuthSettings,
                                             boolean isServerEnabled, boolean hasThirdPartyUsers) {
        m_isAllowed = isAllowed;
        // Copying into an EnumSet detaches the state from the caller's set, and the wrapper stops
        // callers from changing it through the getter. The empty check also avoids EnumSet.copyOf,
        // which throws on an empty collection that is not itself an EnumSet.
        m_enabledAuthSettings = enabledAuthSettings == null || enabledAuthSettings.isEmpty()
                ? Collections.<SiteUserAuthSetting>emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(enabledAuthSettings));
        // For example, a set holding only SAML gives isEnabled true, while null or an empty set
        // gives false.
        m_isEnabled = !m_enabledAuthSettings.isEmpty();
        m_isServerEnabled = isServerEnabled;
        m_hasThirdPartyAuthenticatedUsers = hasThirdPartyUsers;
    }

    /** The authentication settings enabled on the site; empty when none was named. */
    public Set<SiteUserAuthSetting> getEnabledAuthSettings() {
        return m_enabledAuthSettings;
    }

    public boolean isAllowed() {
        return m_isAllowed;
    }

    public boolean isEnabled() {
        return m_isEnabled;
    }

    public boolean isServerEnabled() {
        return m_isServerEnabled;
    }

    public boolean hasThirdPartyAuthenticatedUsers() {
        return m_hasThirdPartyAuthenticatedUsers;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isAllowed());
        builder.append(isEnabled());
        builder.append(isServerEnabled());
        builder.append(hasThirdPartyAuthenticatedUsers());
        builder.append(getEnabledAuthSettings());
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SiteThirdPartyAuthenticationState other = (SiteThirdPartyAuthenticationState)obj;
        final EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(isAllowed(), other.isAllowed());
        equalsBuilder.append(isEnabled(), other.isEnabled());
        equalsBuilder.append(isServerEnabled(), other.isServerEnabled());
        equalsBuilder.append(hasThirdPartyAuthenticatedUsers(), other.hasThirdPartyAuthenticatedUsers());
        // Because the first constructor leaves the set empty, a state it builds with isEnabled
        // true never equals one built from settings, whose set then holds at least one value.
        equalsBuilder.append(getEnabledAuthSettings(), other.getEnabledAuthSettings());
        return equalsBuilder.isEquals();
    }
}
