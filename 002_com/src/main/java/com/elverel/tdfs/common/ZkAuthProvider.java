package com.elverel.tdfs.common;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.imps.DefaultACLProvider;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;

/**
 * How the file store authenticates to the coordination service: with digest credentials its
 * nodes are readable and writable only by their creator; without them they are open.
 */
public class ZkAuthProvider {
    private final String m_userName;
    private final String m_password;
    private final ACLProvider m_aclProvider;

    public ZkAuthProvider(String userName, String password) {
        m_userName = userName;
        m_password = password;
        m_aclProvider = hasCredentials() ? new ACLProvider() {
            @Override
            public List<ACL> getDefaultAcl() {
                return ZooDefs.Ids.CREATOR_ALL_ACL;
            }

            @Override
            public List<ACL> getAclForPath(String path) {
                return ZooDefs.Ids.CREATOR_ALL_ACL;
            }
        } : new DefaultACLProvider();
    }

    public boolean hasCredentials() {
        return m_userName != null && m_password != null;
    }

    /** The digest authentication of the client, or null without credentials. */
    public byte[] getDigestAuth() {
        return hasCredentials() ? (m_userName + ":" + m_password).getBytes(StandardCharsets.UTF_8) : null;
    }

    public ACLProvider getAclProvider() {
        return m_aclProvider;
    }
}
