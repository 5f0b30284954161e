package com.elverel.api.support;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.elverel.utils.EncodingUtils;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.SecretKey;

import org.apache.commons.lang.StringUtils;

/**
 * Encapsulates the details of an OAuth Authorization code.
 *
 * This is a non-standard flow which encrypts the relevant details of an un-exchanged
 * authorization code in the code and does not requires this class to be stored in a database.
 *
 * This is a extended OAuthAuthorizationCode class that helps to maintain site information inside authorization string.
 */
public final class OAuthAuthorizationCode
{
    /**
     * An issued code is valid for 30 seconds from creation.
     */
    static final Duration DEFAULT_CODE_EXPIRY = Duration.ofSeconds( 30 );
    /**
     * Separates the encrypted JWE from the site namespace, as in "<jwe>|mysite". The JWE compact
     * form uses only base64url characters and '.', so '|' cannot occur inside it.
     */
    static final String SITE_NAMESPACE_SEPARATOR = "|";
    private final String m_clientId;
    private final String m_redirectUri;
    private final String m_sessionId;
    private final LocalDateTime m_expiry;
    private final UUID m_uuid;
    private final String m_codeChallenge;
    private final String m_codeChallengeMethod;
    private final String m_deviceId;
    private final String m_deviceName;
    private final String m_siteUrlNamespace;

    private OAuthAuthorizationCode(String clientId, String redirectUri, String sessionId, LocalDateTime expiry, UUID uuid, String codeChallenge, String codeChallengeMethod, String deviceId, String deviceName, String siteUrlNamespace )
    {
        m_clientId = clientId;
        m_redirectUri = redirectUri;
        m_sessionId = sessionId;
        m_expiry = expiry;
        m_uuid = uuid;
        m_codeChallenge = codeChallenge;
        m_codeChallengeMethod = codeChallengeMethod;
        m_deviceId = deviceId;
        m_deviceName = deviceName;
        m_siteUrlNamespace = siteUrlNamespace;
    }

    /*
     * Creates new instance of OAuthAuthorizationCode.
     * Parameters:
     *           clientId        - Id of a client.
     *           redirectUri     - url used during redirection.
     *           sessionId       - Id of a user session.
     *           codeChallenge   - Hashed and encrypted challenge value generated at client side
     *                             used during client authentication.
     *           codeChallengeMethod - encription method used to create code challenge.
     *           deviceId        - Id of the client device used for user authentication.
     *           deviceName      - Name of the client device used for user authentication.
     *           siteUrlNamespace- The namespace (for multi-tenant installations) and site URL (for single-tenant installations)
     *                             to which the user is logging in.
     *
     */
    public static OAuthAuthorizationCode newInstance( String clientId, String redirectUri, String sessionId, String codeChallenge, String codeChallengeMethod, String deviceId, String deviceName, String siteUrlNamespace )
    {
        // Expiry uses local wall-clock time, and each code gets a fresh random UUID, so two codes
        // built from the same inputs still differ.
        return new OAuthAuthorizationCode(
            clientId,
            redirectUri,
            sessionId,
            LocalDateTime.now().plus( DEFAULT_CODE_EXPIRY ),
            UUID.randomUUID(),
            codeChallenge,
            codeChallengeMethod,
            deviceId,
            deviceName,
            siteUrlNamespace);
    }

    /**
     * Input is "<jwe>" or "<jwe>|namespace". Without the separator the namespace is empty.
     * Decryption throws JOSEException if the key does not match.
     */
    public static OAuthAuthorizationCode decrypt( final String authCode, final SecretKey key ) throws ParseException, JOSEException
    {
        String siteUrlNamespace = "";
        final String[] split = splitAuthCode(authCode);
        if ( split.length > 1 ){
            siteUrlNamespace = split[1];
        }
        final JWEObject jweObject = JWEObject.parse(split[0]);
        jweObject.decrypt( new DirectDecrypter(key) );
        return parseJwePayload( jweObject.getPayload(), siteUrlNamespace );
    }

    /**
     * Reads the namespace without a key or decrypting the JWE. Returns empty when there is no
     * separator.
     */
    public static String extractSiteUrlNamespace( final String authCode )
    {
        String siteUrlNamespace = "";
        final String[] split = splitAuthCode(authCode);
        if ( split.length > 1 ){
            siteUrlNamespace = split[1];
        }
        return siteUrlNamespace;

    }

    public boolean isExpired()
    {
        // Compare with current time.
        LocalDateTime now = LocalDateTime.now();
        // A code expiring exactly now is not yet expired. Only a strictly earlier expiry counts.
        return m_expiry.isBefore(now);
    }

    public LocalDateTime getExpiry() { return m_expiry; }

    public String getRedirectUri() { return m_redirectUri; }

    public String getClientId() { return m_clientId; }

    public String getDeviceId() { return m_deviceId; }

    public String getDeviceName() { return m_deviceName; }

    public String getSessionId()
    {
        return m_sessionId;
    }

    public String getCodeChallenge(){
        return m_codeChallenge;
    }

    public UUID getUUID(){ return m_uuid; }

    public String encrypt( final SecretKey key ) throws JOSEException
    {
        // Field order must match parseJwePayload, which reads the nine '&'-separated fields by
        // position.
        final Payload payload = new Payload(
                m_clientId + '&' + encodeField( m_redirectUri ) + '&' +
                m_sessionId + '&' +
                m_expiry.toString() + '&' +
                m_uuid + '&' +
                m_codeChallenge + '&' +
                m_codeChallengeMethod + '&' +
                m_deviceId + '&' +
                encodeField( m_deviceName )
        );
        // DIR uses the key directly as the content key, and A256GCM needs a 256-bit key.
        final JWEHeader header = new JWEHeader( JWEAlgorithm.DIR, EncryptionMethod.A256GCM );
        final JWEObject jweObject = new JWEObject( header, payload );
        jweObject.encrypt( new DirectEncrypter(key) );

        // The namespace is appended outside the JWE, so it is not encrypted. An empty or null
        // namespace adds nothing.
        String siteUrlNamespacePart = "";
        if(!StringUtils.isEmpty( m_siteUrlNamespace ))
            siteUrlNamespacePart = SITE_NAMESPACE_SEPARATOR + m_siteUrlNamespace ;

        // Serialize, and return an URL-friendly representation of the JWE, this is in five parts
        return jweObject.serialize() + siteUrlNamespacePart;
    }

    private static OAuthAuthorizationCode parseJwePayload( Payload payload, String siteUrlNamespace )
    {
        // Payload will be "clientId&redirectUri&sessionId&expiryString&uuid&codeChallenge&codeChallengeMethod&deviceId&deviceName"
        final String[] split = payload.toString().split("&", -1);
        // Splitting with limit -1 keeps trailing empty fields, so an empty last field still counts
        // toward the nine required.
        if ( split.length != 9 ){
            throw new IllegalArgumentException("Auth code must contain required parts.");
        }
        // The expiry was written with LocalDateTime.toString and is read back with
        // LocalDateTime.parse. A malformed expiry or UUID throws.
        return new OAuthAuthorizationCode( split[0], decodeField( split[1] ),
                split[2],
                LocalDateTime.parse( split[3] ),
                UUID.fromString( split[4] ),
                split[5],
                split[6],
                split[7],
                decodeField( split[8] ),
                siteUrlNamespace );
    }

    private static String[] splitAuthCode( final String authCode )
    {
        // The code is URL-decoded before splitting, so the separator is found even if it arrived
        // encoded.
        String newString = EncodingUtils.urlDecode( authCode );
        return StringUtils.split(newString , SITE_NAMESPACE_SEPARATOR );
    }

    private static String encodeField( final String value )
    {
        return Base64.getUrlEncoder().encodeToString( String.valueOf( value ).getBytes( StandardCharsets.UTF_8 ) );
    }

    private static String decodeField( final String value )
    {
        return new String( Base64.getUrlDecoder().decode( value ), StandardCharsets.UTF_8 );
    }
}
