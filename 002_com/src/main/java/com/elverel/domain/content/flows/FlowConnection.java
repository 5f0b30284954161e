/*
 * Holds one flow connection's attribute map, embed value, document connection LUID, name, OAuth
 * value and password. The constructor is private, so instances come only from Builder. Callers set
 * any subset of fields through chained setters and call build, which passes the builder's current
 * values into a new FlowConnection. FlowConnection itself has no setters.
 */
package com.elverel.domain.content.flows;

import java.util.Map;

public final class FlowConnection {
    private Map<String, String> m_connectionAttrs;
    private String m_embed;
    private String m_docConnectionLuid;
    private String m_name;
    private String m_oAuth;
    private String m_password;

    /**
     * Parameter order puts docConnectionLuid before embed, unlike the field order; build passes
     * its arguments in this order, so both must change together if either is reordered.
     */
    private FlowConnection(Map<String, String> connectionAttrs, String docConnectionLuid, String embed, String name, String oAuth, String password) {
        m_connectionAttrs = connectionAttrs;
        m_docConnectionLuid = docConnectionLuid;
        m_embed = embed;
        m_name = name;
        m_oAuth = oAuth;
        m_password = password;
    }

    /**
     * Returns the map the builder was given, not a copy, so changes made through it or by its
     * original holder show here.
     */
    public Map<String,String> getConnectionAttrs() {
        return m_connectionAttrs;
    }

    public String getDocConnectionLuid() {
        return m_docConnectionLuid;
    }

    public String getEmbed() {
        return m_embed;
    }

    public String getName() {
        return m_name;
    }

    public String  getOAuth() {
        return m_oAuth;
    }

    public String getPassword() {
        return m_password;
    }

    public static class Builder {
        private Map<String, String> m_connectionAttrs;
        private String m_embed;
        private String m_docConnectionLuid;
        private String m_name;
        private String m_oAuth;
        private String m_password;

        public Builder() {

        }

        public Builder setConnectionAttrs(Map<String,String> connectionAttributes){
            this.m_connectionAttrs  = connectionAttributes;
            return this;
        }

        public Builder setEmbed(String embed){
            this.m_embed  = embed;
            return this;
        }

        public Builder setDocConnectionLuid(String docConnectionLuid){
            this.m_docConnectionLuid = docConnectionLuid;
            return this;
        }

        public Builder setName(String name){
            this.m_name = name;
            return this;
        }

        public Builder setOAuth(String oAuth) {
            this.m_oAuth = oAuth;
            return this;
        }

        public Builder setPassword(String password){
            this.m_password= password;
            return this;
        }

        /**
         * Fields never set stay null. The builder can be reused, and each build returns a new
         * object sharing the same attribute map.
         */
        public FlowConnection build() {
            return new FlowConnection(
                    this.m_connectionAttrs,
                    this.m_docConnectionLuid,
                    this.m_embed,
                    this.m_name,
                    this.m_oAuth,
                    this.m_password);
        }
    }
}
