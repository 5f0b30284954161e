/*
 * Immutable three-part bucket key of tier, type and id, with a two-argument form that fills in a
 * default tier.
 */
package com.elverel.tokenbucket.service;

/**
 * A not-necessarily hierarchical identifier for a TokenBucket
 */
public class TokenBucketId {
    private static final String DEFAULT_TIER = "default";
    private final String m_tier;
    private final String m_type;
    private final String m_id;

    public TokenBucketId( String type, String id ) {
        // Type and id alone give the tier "default"; for example, new TokenBucketId("api", "7")
        // has tier "default".
        this( DEFAULT_TIER, type, id );
    }

    public TokenBucketId( String tier, String type, String id ) {
        m_tier = tier;
        m_type = type;
        m_id = id;
    }

    public String getTier() {
        return m_tier;
    }

    public String getType() {
        return m_type;
    }

    public String getId() {
        return m_id;
    }

    @Override
    public String toString() {
        return String.format( "TokenBucketId [m_type=%s, m_id=%s]", m_type, m_id );
    }

}
