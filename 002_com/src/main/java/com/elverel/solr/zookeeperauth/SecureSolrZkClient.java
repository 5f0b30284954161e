/*
 * Creates a ZooKeeper client for Solr that authenticates with digest credentials and places ACLs
 * on the ZNodes it creates. The Builder collects connection settings, listeners and a ZNode user
 * with up to three passwords. build turns each distinct password into a digest credential, and the
 * current and pending ones into ACL entries granting every permission. The parent constructor asks
 * for credentials through the overridden method, so build publishes them in a thread-local for
 * that one call. Without digest credentials, build returns a client with the default ACL provider
 * and the parent's own credentials.
 */
package com.elverel.solr.zookeeperauth;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.solr.common.cloud.DefaultConnectionStrategy;
import org.apache.solr.common.cloud.DefaultZkACLProvider;
import org.apache.solr.common.cloud.OnReconnect;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.cloud.ZkACLProvider;
import org.apache.solr.common.cloud.ZkClientConnectionStrategy;
import org.apache.solr.common.cloud.ZkCredentialsProvider;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.apache.zookeeper.server.auth.DigestAuthenticationProvider;

/**
 * A SolrZkClient that, given digest credentials, authenticates with the previous, current and
 * pending passwords of the ZNode user (so a password change in progress does not lock it out) and
 * creates ZNodes that only that user, with the current or the pending password, may use.
 */
public class SecureSolrZkClient extends SolrZkClient {

    /**
     * Scheme name of ZooKeeper digest authentication, used both for the credentials and for the
     * ACL ids.
     */
    private static final String DIGEST = "digest";

    /**
     * SolrZkClient asks for its credentials during construction, before fields are set, so the
     * builder hands them over here for the duration of the constructor.
     */
    private static final ThreadLocal<ZkCredentialsProvider> CREDENTIALS_UNDER_CONSTRUCTION = new ThreadLocal<>();

    private SecureSolrZkClient(String zkServerAddress, int clientTimeout, int clientConnectTimeout,
                               ZkClientConnectionStrategy strategy, OnReconnect onReconnect, ZkACLProvider aclProvider) {
        super(zkServerAddress, clientTimeout, clientConnectTimeout, strategy, onReconnect, null, aclProvider, null);
    }

    @Override
    protected ZkCredentialsProvider createZkCredentialsToAddAutomatically() {
        // Reads the thread-local set by build; outside that constructor call it is null, and the
        // parent's default credentials are used.
        ZkCredentialsProvider credentials = CREDENTIALS_UNDER_CONSTRUCTION.get();
        return credentials != null ? credentials : super.createZkCredentialsToAddAutomatically();
    }

    public static class Builder {
        private String m_zkServerAddress;
        private int m_clientTimeout = 15000;
        private int m_clientConnectTimeout = 15000;
        /**
         * Listeners added through the listener methods collect on this one strategy, which build
         * passes to whichever constructor it calls.
         */
        private final DefaultConnectionStrategy m_strategy = new DefaultConnectionStrategy();
        private OnReconnect m_onReconnect;
        private String m_username;
        /**
         * Passwords to authenticate with: distinct, non-empty, in previous, current, pending
         * order.
         */
        private final List<String> m_passwords = new ArrayList<>();
        /**
         * Passwords that get ACL entries: the current one, then the pending one if it differs.
         */
        private final List<String> m_aclPasswords = new ArrayList<>();

        public Builder withZkServerAddress(String zkServerAddress) {
            m_zkServerAddress = zkServerAddress;
            return this;
        }

        public Builder withClientTimeout(int clientTimeout) {
            m_clientTimeout = clientTimeout;
            return this;
        }

        public Builder withClientConnectTimeout(int clientConnectTimeout) {
            m_clientConnectTimeout = clientConnectTimeout;
            return this;
        }

        public Builder withConnectedListener(ZkClientConnectionStrategy.ConnectedListener listener) {
            m_strategy.addConnectedListener(listener);
            return this;
        }

        public Builder withDisconnectedListener(ZkClientConnectionStrategy.DisconnectedListener listener) {
            m_strategy.addDisconnectedListener(listener);
            return this;
        }

        public Builder withOnReconnect(OnReconnect onReconnect) {
            m_onReconnect = onReconnect;
            return this;
        }

        /**
         * Empty passwords are left out; the current password is required.
         */
        public Builder withDigestCredentials(String username, String previousPassword, String currentPassword,
                                             String pendingPassword) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(username), "the ZNode username must be set");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(currentPassword), "the current ZNode password must be set");
            m_username = username;
            // Clearing both lists makes a second call replace the earlier credentials rather than
            // add to them.
            m_passwords.clear();
            m_aclPasswords.clear();
            // With previous=a, current=b and pending=b, the passwords become [a, b] and the ACL
            // passwords [b]; with previous empty, current=b and pending=c, both lists become [b,
            // c].
            for (String password : new String[] {previousPassword, currentPassword, pendingPassword}) {
                if (!Strings.isNullOrEmpty(password) && !m_passwords.contains(password)) {
                    m_passwords.add(password);
                }
            }
            m_aclPasswords.add(currentPassword);
            if (!Strings.isNullOrEmpty(pendingPassword) && !pendingPassword.equals(currentPassword)) {
                m_aclPasswords.add(pendingPassword);
            }
            return this;
        }

        public SecureSolrZkClient build() {
            Preconditions.checkState(!Strings.isNullOrEmpty(m_zkServerAddress), "zkServerAddress must be set");
            // No digest credentials were given, so no thread-local is set and the default ACL
            // provider is used.
            if (m_username == null) {
                return new SecureSolrZkClient(m_zkServerAddress, m_clientTimeout, m_clientConnectTimeout, m_strategy,
                        m_onReconnect, new DefaultZkACLProvider());
            }
            final List<ZkCredentialsProvider.ZkCredentials> credentials = new ArrayList<>();
            for (String password : m_passwords) {
                // Each credential is the UTF-8 bytes of username:password, the form the digest
                // scheme takes.
                credentials.add(new ZkCredentialsProvider.ZkCredentials(DIGEST,
                        (m_username + ":" + password).getBytes(StandardCharsets.UTF_8)));
            }
            final List<ACL> acls = new ArrayList<>();
            for (String password : m_aclPasswords) {
                try {
                    // generateDigest turns username:password into the username followed by the
                    // Base64 SHA-1 hash, which is how digest ACL ids are stored; SHA-1 is required
                    // on every Java platform, so the checked exception is only wrapped.
                    acls.add(new ACL(ZooDefs.Perms.ALL,
                            new Id(DIGEST, DigestAuthenticationProvider.generateDigest(m_username + ":" + password))));
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException(e);
                }
            }
            final Collection<ZkCredentialsProvider.ZkCredentials> fixedCredentials = Collections.unmodifiableList(credentials);
            // Set just before construction and removed in finally, so only this thread's
            // constructor call sees the credentials, and a constructor that throws leaves nothing
            // behind.
            CREDENTIALS_UNDER_CONSTRUCTION.set(() -> fixedCredentials);
            try {
                return new SecureSolrZkClient(m_zkServerAddress, m_clientTimeout, m_clientConnectTimeout, m_strategy,
                        m_onReconnect, path -> Collections.unmodifiableList(acls));
            } finally {
                CREDENTIALS_UNDER_CONSTRUCTION.remove();
            }
        }
    }
}
