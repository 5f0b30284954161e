package com.elverel.testsupport;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/** An in-memory directory (UnboundID) listening on loopback, for the tests whose vizportal authenticates by Active Directory. */
public final class LoopbackDirectory {

    private LoopbackDirectory() {
    }

    /** dc=example,dc=test, bound as cn=admin with the password, with the group and its members (sAMAccountName, displayName, mail). */
    public static InMemoryDirectoryServer start(String password, String group, String... members) throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=test");
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=test", password);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback", InetAddress.getLoopbackAddress(), 0, null));
        final InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=test", "objectClass: domain", "dc: example");
        directory.add("dn: cn=" + group + ",dc=example,dc=test", "objectClass: group", "name: " + group);
        for (String user : members) {
            user(directory, user, "cn=" + group + ",dc=example,dc=test");
        }
        directory.startListening();
        return directory;
    }

    /** A user of the directory, a member of the group named by its DN. */
    public static void user(InMemoryDirectoryServer directory, String user, String memberOf) throws Exception {
        directory.add("dn: uid=" + user + ",dc=example,dc=test", "objectClass: user", "sAMAccountName: " + user,
                "displayName: " + user, "mail: " + user + "@example.test", "memberOf: " + memberOf);
    }

    /** The settings and those by which vizportal authenticates by the directory, bound as cn=admin with the password. */
    public static Map<String, String> settings(Map<String, String> settings, InMemoryDirectoryServer directory, String password) {
        final Map<String, String> all = new HashMap<>(settings);
        all.putAll(Map.of("wgserver.authenticate", "activedirectory", "wgserver.domain.fqdn", "example.test",
                "wgserver.domain.ldap.hostname", "127.0.0.1", "wgserver.domain.port", Integer.toString(directory.getListenPort()),
                "wgserver.domain.username", "cn=admin,dc=example,dc=test", "wgserver.domain.password", password));
        return all;
    }
}
