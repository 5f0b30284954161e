/*
 * Holds the cached state of a VizQL session: the setup-for-view response, its ensure responses, a
 * sticky session key, the owning workgroup session id, when the view was last changed, and an
 * encrypted keychain with its version. Objects are written to JSON bytes with toJson and read back
 * with fromJson through one shared Jackson mapper. Jackson rebuilds instances through the empty
 * constructor and the setters. The ensure-response map is carried as a nested JSON string rather
 * than a nested object. The keychain is stored as two plain fields, its encrypted text and its
 * asset key id, and rebuilt on read.
 */
package com.elverel.model.vizql;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.SetupForViewResponse;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown=true)
public class SessionInfo implements Serializable
{
    /**
     * Shared by fromJson, toJson and the nested map conversion, so all of them use the same
     * configuration.
     */
    static private final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static Logger s_logger = LoggerFactory.getLogger( SessionInfo.class );

    /**
     * Create a sessionInfo object from some cached JSON data.
     *
     * @param fromCache the cached JSON bytes
     * @return the deserialized object, or null if deserialization failed
     */
    public static SessionInfo fromJson( byte[] fromCache )
    {
        try
        {
            return OBJECT_MAPPER.readValue( fromCache, SessionInfo.class );
        }
        catch ( IOException io )
        {
            s_logger.error( "Error deserializing SessionInfo from JSON: ", io );
            // A read failure is only logged; callers must handle a null result.
            return null;
        }
    }

    // Empty constructor for jackson
    public SessionInfo()
    {

    }

    /**
     * Create a new object.
     * @param setupForView
     * @param viewFetchedAt
     * @param stickyVqlSessionKey
     * @param ownerWgSession
     * @param completeEncryptedKeychainVersion
     * @param keychain
     */
    public SessionInfo( SetupForViewResponse setupForView,
                        Long viewFetchedAt,
                        String stickyVqlSessionKey,
                        String ownerWgSession,
                        Long completeEncryptedKeychainVersion,
                        EncryptedAttribute keychain)
    {
        m_setupForViewResponse = setupForView;
        // viewFetchedAt is taken as epoch milliseconds.
        m_viewLastChangedAt = new Date(viewFetchedAt);
        m_ownerWorkgroupSessionId = ownerWgSession;
        m_stickyVqlSessionKey = stickyVqlSessionKey;
        m_keychainVersion = completeEncryptedKeychainVersion;
        // The ensure responses are copied out of the setup response into their own field, which is
        // then serialized separately as a JSON string.
        m_ensureResponseMap = setupForView.ensureResponseMap;

        setEncryptedKeychain(keychain);
    }

    private void setEncryptedKeychain(EncryptedAttribute keychain)
    {
        // The keychain is split into text and asset key id so both serialize as simple values;
        // getCompleteEncryptedKeychain joins them again.
        m_completeEncryptedKeychain = keychain.getEncryptedText();
        m_completeEncryptedKeychainAssetKeyId = keychain.getAssetKeyId();
    }

    @JsonProperty
    public Date getViewLastChangedAt()
    {
        return m_viewLastChangedAt;
    }

    public void setViewLastChangedAt( Date deserialized )
    {
        m_viewLastChangedAt = deserialized;
    }

    @JsonProperty
    public Long getKeychainVersion()
    {
        return m_keychainVersion;
    }

    @JsonProperty
    protected String getEncryptedKeychain()
    {
        return m_completeEncryptedKeychain;
    }

    @JsonProperty
    protected Integer getEncryptedKeychainKeyId()
    {
        return m_completeEncryptedKeychainAssetKeyId;
    }

    protected void setEncryptedKeychain( String completeEncryptedKeychain )
    {
        m_completeEncryptedKeychain = completeEncryptedKeychain;
    }

    protected void setEncryptedKeychainKeyId( Integer assetKeyId )
    {
        m_completeEncryptedKeychainAssetKeyId = assetKeyId;
    }

    public void setKeychainVersion( Long deserialized )
    {
        m_keychainVersion = deserialized;
    }

    @JsonProperty
    public String getStickyVqlSessionKey()
    {
        return m_stickyVqlSessionKey;
    }

    public void setStickyVqlSessionKey( String deserialized )
    {
        m_stickyVqlSessionKey = deserialized;
    }

    @JsonProperty
    public String getOwnerWorkgroupSessionId()
    {
        return m_ownerWorkgroupSessionId;
    }

    public void setOwnerWorkgroupSessionId( String deserialized )
    {
        m_ownerWorkgroupSessionId = deserialized;
    }

    /**
     * Returns the same field as getViewLastChangedAt, so serialized output carries the date under
     * both property names.
     */
    @JsonProperty
    public Date getLastViewChangeDate()
    {
        return m_viewLastChangedAt ;
    }

    public void getLastViewChangeDate( Date deserialized )
    {
        m_viewLastChangedAt = deserialized;
    }

    /**
     * Builds a new EncryptedAttribute from the two stored fields on every call; changes to the
     * returned object do not reach this instance.
     */
    @JsonProperty
    public EncryptedAttribute getCompleteEncryptedKeychain()
    {
        return new EncryptedAttribute(m_completeEncryptedKeychainAssetKeyId, m_completeEncryptedKeychain);
    }

    @JsonProperty
    public SetupForViewResponse getSetupForViewResponse()
    {
        return m_setupForViewResponse;
    }

    public void setSetupForViewResponse( SetupForViewResponse deserialized )
    {
        m_setupForViewResponse = deserialized;
    }

    /**
     * Hidden from Jackson so the map is not written as a nested object; getEnsureResponseMapJSON
     * writes it instead.
     */
    @JsonIgnore
    public Map<String, EnsureResponse> getEnsureResponseMap()
    {
        return m_ensureResponseMap;
    }

    /**
     * The map is written as a single string property, so the output contains escaped JSON inside
     * JSON, e.g. "ensureResponseMap":"{\"k\":{...}}".
     */
    @JsonProperty("ensureResponseMap")
    public String getEnsureResponseMapJSON() throws IOException
    {
        return OBJECT_MAPPER.writeValueAsString( getEnsureResponseMap() );
    }

    public void setEnsureResponseMapJSON( String deserialized )
        throws IOException
    {
        // The anonymous TypeReference keeps the generic value type, so values are read as
        // EnsureResponse rather than as generic maps.
        final TypeReference<Map<String, EnsureResponse>> ensureResponseMapType = new TypeReference<Map<String, EnsureResponse>>(){};
        m_ensureResponseMap = OBJECT_MAPPER.readValue( deserialized, ensureResponseMapType );
    }

    /**
     * Update the keychain and bump the keychain version.
     */
    public void setKeychain(EncryptedAttribute keychain)
    {
        // The version is bumped before the new keychain is stored, so version 3 becomes 4 along
        // with the new text and key id.
        m_keychainVersion++;

        setEncryptedKeychain( keychain );
    }

    /**
     * Returns a boolean indicating whether this object is fresher than a given time.
     * @param staleEvent the time of the event that may have made this object stale
     * @return
     *      True if this object is fresh *after* the specified event.
     */
    @JsonIgnore
    public Boolean isFreshAfter( Date staleEvent )
    {
        // Equal times count as fresh: a view changed at exactly the stale event time returns true.
        return !m_viewLastChangedAt.before( staleEvent );
    }

    /**
     * Whether the given ISession is the owner of this vizql session. The ownership
     * is determined by the WorkgroupSessionId of the given session.
     *
     * @param otherTsSession the session to check, may be null
     * @return false if the session is null, otherwise whether the session ids match
     */
    public Boolean ownerWgSessionMatches( ISession otherTsSession )
    {
        if ( otherTsSession == null )
        {
            return false;
        }
        // StringUtils.equals is null-safe; when both ids are null the session still counts as
        // matching.
        return StringUtils.equals( m_ownerWorkgroupSessionId, otherTsSession.getSessionId() );
    }

    public byte[] toJson()
    {
        try
        {
            return OBJECT_MAPPER.writeValueAsBytes( this );
        }
        catch ( IOException io )
        {
            s_logger.error( "Error serializing Vizql SessionInfo: ", io );
            // Serialization failure is logged and turned into a zero-length byte array instead of
            // an exception.
            return "".getBytes();
        }
    }

    // >>>>>>>>>>>> Private Data Members >>>>>>>>>>>>>>>>>>>>>>>>>
    private Date m_viewLastChangedAt;
    private String m_stickyVqlSessionKey;
    private String m_ownerWorkgroupSessionId;
    private SetupForViewResponse m_setupForViewResponse;
    private Map<String, EnsureResponse> m_ensureResponseMap;

    private String m_completeEncryptedKeychain;
    private Integer m_completeEncryptedKeychainAssetKeyId;
    private Long m_keychainVersion;
}
