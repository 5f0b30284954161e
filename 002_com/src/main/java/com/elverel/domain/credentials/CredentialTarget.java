/*
 * Describes where a credential is used: a target class and auth sub-class, endpoint and port,
 * username, database, role, and a free-form map of extra pairs. Values are gathered in the nested
 * builder and copied field by field into the outer object by its private constructor, so build is
 * the only way to create one. The outer object exposes getters only. equals and hashCode cover all
 * eight fields, including the port.
 */
package com.elverel.domain.credentials;

import com.google.common.base.Objects;

import java.util.Map;

public final class CredentialTarget implements ICredentialTarget {

    /** Class of destination for secret - smtp, db, ds, ... */
    private String m_targetClass;
    /** Sub-class of destination for secret - postgresql, oracle, etc.*/
    private String m_targetAuth;
    /** Endpoint of destination service, such as a DB hostname */
    private  String m_targetEndpoint;
    /** Port of destination hostname */
    private int m_targetPort;
    /** Username for destination, such as a DB user */
    private String m_targetUsername;
    /** Remote DB to use, if applicable */
    private  String m_targetDb;
    /** Role for destination, if applicable */
    private  String m_targetUserRole;
    /** Any key/value pairs not in fields above */
    private  Map<String, String> m_targetExtraInfo;

    /**
     * Private, so instances come only from CredentialTargetBuilder.build. It reads the builder's
     * private getters, which the outer class may call because the builder is nested inside it. The
     * extra-info map is taken by reference, so later changes to that map show through
     * getTargetExtraInfo.
     */
    private CredentialTarget(CredentialTargetBuilder builder) {
        this.m_targetClass = builder.getTargetClass();
        this.m_targetAuth = builder.getTargetAuth();
        this.m_targetEndpoint = builder.getTargetEndpoint();
        this.m_targetPort = builder.getTargetPort();
        this.m_targetUsername = builder.getTargetUsername();
        this.m_targetDb = builder.getTargetDb();
        this.m_targetUserRole = builder.getTargetUserRole();
        this.m_targetExtraInfo = builder.getTargetExtraInfo();
    }

    @Override
    public String getTargetClass() {
        return this.m_targetClass;
    }

    @Override
    public String getTargetAuth() {
        return this.m_targetAuth;
    }

    @Override
    public String getTargetEndpoint() {
        return this.m_targetEndpoint;
    }

    /**
     * Defaults to 0 when never set on the builder, so a port of 0 cannot be told apart from one
     * that was never given.
     */
    public int getTargetPort() {
        return this.m_targetPort;
    }

    @Override
    public String getTargetUsername() {
        return this.m_targetUsername;
    }

    @Override
    public String getTargetDb() {
        return this.m_targetDb;
    }

    @Override
    public String getTargetUserRole() {
        return this.m_targetUserRole;
    }

    @Override
    public Map<String, String> getTargetExtraInfo() {
        return this.m_targetExtraInfo;
    }

    @Override
    public String toString() {
        // Lists all eight fields; a null string prints as 'null' inside the quotes, for example
        // m_targetDb='null'.
        return "CredentialTarget{" +
                "m_targetClass='" + m_targetClass + '\'' +
                ", m_targetAuth='" + m_targetAuth + '\'' +
                ", m_targetEndpoint='" + m_targetEndpoint + '\'' +
                ", m_targetPort=" + m_targetPort +
                ", m_targetUsername='" + m_targetUsername + '\'' +
                ", m_targetDb='" + m_targetDb + '\'' +
                ", m_targetUserRole='" + m_targetUserRole + '\'' +
                ", m_targetExtraInfo=" + m_targetExtraInfo +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the class is final, this check only rejects null and objects of other types.
        if (o == null || getClass() != o.getClass()) return false;
        CredentialTarget that = (CredentialTarget) o;
        // The port is compared as a primitive first; the strings and the map use null-safe equals,
        // so two maps with the same entries are equal whatever their Map implementation.
        return m_targetPort == that.m_targetPort &&
                Objects.equal(m_targetClass, that.m_targetClass) &&
                Objects.equal(m_targetAuth, that.m_targetAuth) &&
                Objects.equal(m_targetEndpoint, that.m_targetEndpoint) &&
                Objects.equal(m_targetUsername, that.m_targetUsername) &&
                Objects.equal(m_targetDb, that.m_targetDb) &&
                Objects.equal(m_targetUserRole, that.m_targetUserRole) &&
                Objects.equal(m_targetExtraInfo, that.m_targetExtraInfo);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, keeping equal targets at equal hash
        // codes.
        return Objects.hashCode(m_targetClass, m_targetAuth, m_targetEndpoint, m_targetPort, m_targetUsername, m_targetDb, m_targetUserRole, m_targetExtraInfo);
    }

    /**
     * Mutable accumulator for CredentialTarget values, in which each setter returns this for
     * chaining. Example: new CredentialTargetBuilder().setTargetClass("slack").build() gives class
     * "slack", port 0 and every other field null.
     */
    public static class CredentialTargetBuilder {
        /** Class of destination for secret - smtp, db, ds, ... */
        private String m_targetClass;
        /** Sub-class of destination for secret - postgresql, oracle, etc.*/
        private String m_targetAuth;
        /** Endpoint of destination service, such as a DB hostname */
        private String m_targetEndpoint;
        /** Port of destination hostname */
        private int m_targetPort;
        /** Username for destination, such as a DB user */
        private String m_targetUsername;
        /** Remote DB to use, if applicable */
        private String m_targetDb;
        /** Role for destination, if applicable */
        private String m_targetUserRole;
        /** Any key/value pairs not in fields above */
        private Map<String, String> m_targetExtraInfo;
        
        /**
         * Delegates to the full constructor with every reference null and the port 0.
         */
        public CredentialTargetBuilder() {
            this(null, null, null, 0, null, null, null, null);
        }

        /**
         * Sets every field at once; no argument is checked, so null is allowed anywhere.
         */
        public CredentialTargetBuilder(String targetClass,
                                       String targetAuth,
                                       String targetEndpoint,
                                       int targetPort,
                                       String targetUsername,
                                       String targetDb,
                                       String targetUserRole,
                                       Map<String, String> targetExtraInfo) {
            this.m_targetClass = targetClass;
            this.m_targetAuth = targetAuth;
            this.m_targetEndpoint = targetEndpoint;
            this.m_targetPort = targetPort;
            this.m_targetUsername = targetUsername;
            this.m_targetDb = targetDb;
            this.m_targetUserRole = targetUserRole;
            this.m_targetExtraInfo = targetExtraInfo;
        }

        /**
         * All builder getters are private except getTargetUsername; the outer class reads them
         * through its private constructor.
         */
        private String getTargetAuth() {
            return this.m_targetAuth;
        }

        public CredentialTargetBuilder setTargetAuth(String targetAuth) {
            this.m_targetAuth = targetAuth;
            return this;
        }

        private String getTargetEndpoint() {
            return this.m_targetEndpoint;
        }

        public CredentialTargetBuilder setTargetEndpoint(String targetEndpoint) {
            this.m_targetEndpoint = targetEndpoint;
            return this;
        }

        private int getTargetPort() {
            return this.m_targetPort;
        }

        public CredentialTargetBuilder setTargetPort(int targetPort) {
            this.m_targetPort = targetPort;
            return this;
        }

        public String getTargetUsername() {
            return this.m_targetUsername;
        }

        public CredentialTargetBuilder setTargetUsername(String targetUsername) {
            this.m_targetUsername = targetUsername;
            return this;
        }

        private String getTargetDb() {
            return this.m_targetDb;
        }

        public CredentialTargetBuilder setTargetDb(String targetDb) {
            this.m_targetDb = targetDb;
            return this;
        }

        private String getTargetUserRole() {
            return this.m_targetUserRole;
        }

        public CredentialTargetBuilder setTargetUserRole(String targetUserRole) {
            this.m_targetUserRole = targetUserRole;
            return this;
        }

        private Map<String, String> getTargetExtraInfo() {
            return this.m_targetExtraInfo;
        }

        /**
         * Passing null leaves extra info null on the built target; no empty map is substituted.
         */
        public CredentialTargetBuilder setTargetExtraInfo(Map<String, String> targetExtraInfo) {
            this.m_targetExtraInfo = targetExtraInfo;
            return this;
        }

        public CredentialTargetBuilder setTargetClass(String targetClass) {
            this.m_targetClass= targetClass;
            return this;
        }

        private String getTargetClass() {
            return this.m_targetClass;
        }

        /**
         * Returns a fresh target on each call, so one builder can be reused. Later setter calls do
         * not change targets already built, except through a shared extra-info map.
         */
        public CredentialTarget build() {
            return new CredentialTarget(this);
        }
    }
}
