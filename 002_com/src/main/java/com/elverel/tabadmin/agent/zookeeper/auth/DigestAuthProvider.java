/*
 * Supplies digest authentication to ZooKeeper from two configuration keys. Everything is computed
 * in the constructor, so the getters only read final fields. When both values are present, the
 * scheme, the auth bytes and a single-entry ACL are all derived from them; otherwise the getters
 * report no credentials.
 */
package com.elverel.tabadmin.agent.zookeeper.auth;

import com.vallalor.core.config.IAppConfig;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.imps.DefaultACLProvider;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider;

/**
 * Digest authentication with a user name and password read from two configuration keys. With
 * credentials, the nodes created are open to that user only; without them, they are open to all.
 */
public class DigestAuthProvider implements IZkAuthProvider {

    private static final String SCHEME = "digest";

    private final String m_credentials;
    private final ACLProvider m_aclProvider;

    public DigestAuthProvider(IAppConfig config, String usernameKey, String passwordKey)
            throws NoSuchAlgorithmException {
        String username = config.getProperty(usernameKey, String.class).orElse(null);
        String password = config.getProperty(passwordKey, String.class).orElse(null);
        // Both values are needed; with only one of them set, the provider behaves as if neither
        // were.
        if (username != null && password != null) {
            m_credentials = username + ":" + password;
            // The ACL grants every permission to the digest id that ZooKeeper derives from
            // "user:password"; generateDigest is where NoSuchAlgorithmException can come from.
            List<ACL> acl = Collections.singletonList(new ACL(ZooDefs.Perms.ALL,
                    new Id(SCHEME, DigestAuthenticationProvider.generateDigest(m_credentials))));
            // The same list is returned for every path, so every node created gets that one entry.
            m_aclProvider = new ACLProvider() {
                @Override
                public List<ACL> getDefaultAcl() {
                    return acl;
                }

                @Override
                public List<ACL> getAclForPath(String path) {
                    return acl;
                }
            };
        } else {
            m_credentials = null;
            m_aclProvider = new DefaultACLProvider();
        }
    }

    @Override
    public boolean hasCredentials() {
        return m_credentials != null;
    }

    @Override
    public String getScheme() {
        return hasCredentials() ? SCHEME : null;
    }

    @Override
    public byte[] getAuth() {
        return hasCredentials() ? m_credentials.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public ACLProvider getAclProvider() {
        return m_aclProvider;
    }
}
