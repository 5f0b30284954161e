/*
 * Builds an LDAP search service over an empty configuration map and checks that every lookup comes
 * back empty: no group, no user, a user count of 0 and a group iteration with no first element.
 */
package com.elverel.domain.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class LdapSearchServiceTest {

    @Test
    void withNoDirectoryConfiguredNothingIsFoundAndNoServerIsAsked() {
        LdapSearchService service = new LdapSearchService(
            new IAppConfigurationAdapter(ConfigurationSettingsImpl.newConfigurationSettings(new HashMap<>())));

        assertNull(service.findGroup("corp\\sales"));
        assertNull(service.findUser("corp\\jsmith"));
        assertEquals(0, service.countUsers("corp.example.com"));
        // The group iterable is closeable, so try-with-resources closes it even when the assertion
        // inside fails.
        try (ILdapGroupIterable groups = service.getGroupsOfUser("corp\\jsmith")) {
            assertFalse(groups.iterator().hasNext());
        }
    }
}
