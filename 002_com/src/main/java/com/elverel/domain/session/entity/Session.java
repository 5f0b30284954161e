/*
 * JPA entity for a row of the "sessions" table, holding identifiers, salt and hashed secret, user
 * ids, timestamps and several JSON text columns. Two of those columns, shared wg and shared vizql,
 * are mirrored by transient data objects; setting a column string parses it at once, and the
 * getters parse lazily when the object is missing. Before saving, update() turns the vizql object
 * back into its string under a character limit, and the wg object as well when forced. updated_at
 * is stamped by the persist and update hooks and by its setter, unless the change is below a
 * configured granularity. Expiry is judged from updated_at and created_at, with limits read from
 * IAppConfig or from defaults when no such bean exists.
 */
package com.elverel.domain.session.entity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.ApplicationContextHolder;
import com.elverel.domain.user.auth.VizqlSessionData;
import com.elverel.domain.user.auth.WgSessionData;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Because the mapping annotations sit on the getters, JPA uses property access, so Hibernate loads
 * and stores through these getters and setters; that is why loading a row runs the parsing in the
 * shared-data setters and the granularity check in setUpdatedAt.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "sessions")
public class Session implements Serializable {
    /**
     * Runs before insert, so a new row gets updated_at set to now unless an existing value lies
     * within the granularity.
     */
    @PrePersist
    protected void onCreate() {
        updateAccessTime(new Date());
    }

    @PreUpdate
    protected void onUpdate() {
        updateAccessTime(new Date());
    }

    /**
     * Idle limit in minutes; 240 is used only when no IAppConfig bean is available.
     */
    private static int getSessionIdleLimit() {
        return getIntegerSetting("wgserver.session.idle_limit", 240);
    }

    private static int getUpdatedAtGranularityInMillis() {
        return getIntegerSetting("wgserver.session.updated_at_granularity_ms", 1);
    }

    /**
     * The default is used only when the bean lookup returns null; otherwise the configured value
     * from app.getInt is returned.
     */
    private static int getIntegerSetting(String key, int defaultValue) {
        IAppConfig app = ApplicationContextHolder.getBean(IAppConfig.class);
        if (app == null) {
            return defaultValue;
        }

        return app.getInt(key);
    }

    /**
     * Returns true when |now - updatedAt| is below the granularity, e.g. with 1000 ms, updatedAt
     * 10:00:00.000 and now 10:00:00.400 gives 400 < 1000, so the update is skipped; with the
     * default of 1 ms only the same millisecond is skipped. Math.abs makes a move to an earlier
     * time count by its size too.
     */
    private boolean skipAccessTimeUpdate(Date now) {
        Date updatedAt = getUpdatedAt();
        if (updatedAt == null) {
            // no access time yet, must update access time.
            return false;
        }
        // skip update when session access granularity is less than configured granularity
        long changeMillis = Math.abs(now.getTime() - updatedAt.getTime());
        if (changeMillis < getUpdatedAtGranularityInMillis()) {
            if (s_logger.isDebugEnabled()) {
                s_logger.debug(String.format("Skipping updated_at update of session %s, because the change (%s ms) is smaller than threshold (%s ms)",
                        m_id, changeMillis, getUpdatedAtGranularityInMillis()));
            }
            return true;
        }
        return false;
    }

    /**
     * Shared by both JPA hooks and setUpdatedAt, so every write of updated_at goes through the
     * granularity check.
     */
    private void updateAccessTime(Date now) {
        if (skipAccessTimeUpdate(now)) {
            // skip update when session access granularity is less than configured granularity
            return;
        }
        m_updatedAt = now;
    }

    /**
     * Ids come from the sessions_id_seq sequence; the id is null until the entity is persisted or
     * set.
     */
    @Id
    @SequenceGenerator(name="sessionGen", sequenceName="sessions_id_seq")
    @GeneratedValue(generator="sessionGen")
    public Integer getId() {
        return m_id;
    }

    public void setId( Integer id ) {
        m_id = id;
    }

    @Column(name = "session_id")
    public String getSessionId() {
        return m_sessionId;
    }

    public void setSessionId( String sessionId ) {
        m_sessionId = sessionId;
    }

    @Column(name = "salt")
    public String getSalt() {
        return m_salt;
    }

    public void setSalt( String salt ) {
        m_salt = salt;
    }

    @Column( name = "hashed_secret" )
    public String getHashedSecret() {
        return m_hashedSecret;
    }

    /**
     * Not mapped to a column; it lives only in memory and, as its field is transient, is lost on
     * Java serialization.
     */
    @Transient
    public String getSessionToken() {
        return m_sessionToken;
    }

    @Transient
    public void setSessionToken(String sessionToken) {
        m_sessionToken = sessionToken;
    }

    public void setHashedSecret( String hashedSecret ) {
        m_hashedSecret = hashedSecret;
    }

    @Column( name = "user_id" )
    public Integer getUserId() {
        return m_userId;
    }

    public void setUserId( Integer userId ) {
        m_userId = userId;
    }

    @Column(name="initiating_user_id")
    public Integer getInitiatingUserId() {
        return m_initiatingUserId;
    }

    public void setInitiatingUserId( Integer initiatingUserId ) {
        m_initiatingUserId = initiatingUserId;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column( name = "updated_at" )
    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    /**
     * The given value can be ignored when it is within the granularity of the current one; when a
     * row is loaded m_updatedAt is still null, so the stored value is always taken.
     */
    public void setUpdatedAt( Date updatedAt ) {
        updateAccessTime(updatedAt);
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column( name = "created_at" )
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt){
        m_createdAt = createdAt;
    }

    @Type(type="org.hibernate.type.TextType")
    @Column( name = "shared_wg_write" )
    public String getWgSharedData() {
        return m_wgSharedData;
    }

    /**
     * Parses the string into m_wgData at once; a null or empty string gives a fresh WgSessionData,
     * and invalid JSON throws TableauRuntimeException.
     */
    public void setWgSharedData(String wgSharedData) {
        m_wgSharedData = wgSharedData;
        setupWgData();
    }

    /**
     * Serializes the object and stores both forms through the two-argument setter, so the string
     * is not parsed back; any serialization failure is wrapped in TableauRuntimeException.
     */
    public void setWgSharedData(WgSessionData wgSessionData) {
        try {
            setWgSharedData(JSON_MAPPER.writeValueAsString(wgSessionData), wgSessionData);
        } catch (Exception e) {
            throw new TableauRuntimeException(e.getMessage(),
                    new ServerStatusInfo(new TableauErrorCode(-849247369),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Set both the serialized form (wgSharedData) and the data object itself.
     * This should only be used when the caller can guarantee that the two are logically identical,
     * for example when one is derived from the other.
     * @param wgSharedData the serialized form
     * @param wgSessionData the data object
     */
    @Transient
    public void setWgSharedData(String wgSharedData, WgSessionData wgSessionData) {
        m_wgSharedData = wgSharedData;
        m_wgData = wgSessionData;
    }

    @Type(type="org.hibernate.type.TextType")
    @Column( name = "data" )
    public String getData() {
        return m_data;
    }

    public void setData(String sessionData) {
        m_data = sessionData;
    }

    @Type(type="org.hibernate.type.TextType")
    @Column( name = "shared_vizql_write" )
    public String getVizqlSharedData() {
        return m_vizqlSharedData;
    }

    /**
     * Replaces any earlier vizql data with a new object holding only trustedUser; the string is
     * then parsed back, so m_vizqlData becomes that parsed copy.
     */
    public void initializeVizqlSharedData(Integer trustedUserMaybeNull) throws JsonProcessingException {
        VizqlSessionData vsq = new VizqlSessionData();
        vsq.trustedUser = trustedUserMaybeNull;
        setVizqlSharedData(JSON_MAPPER.writeValueAsString(vsq));
    }

    /**
     * Private, but still used by Hibernate under property access; each call parses the string into
     * a new m_vizqlData.
     */
    private void setVizqlSharedData(String vizqlSharedData) {
        m_vizqlSharedData = vizqlSharedData;
        setupVizqlData();
    }

     @Type(type = "org.hibernate.type.TextType")
     @Column(name = "oauth_state")
     public String getOauthState() {
        // A missing OAuth state surfaces as "" instead of null.
        return (m_oauthState == null) ? "" : m_oauthState;
     };

     public void setOauthState(String oauthState) {
        m_oauthState = oauthState;
     }

    /**
     * Used only to report field sizes in the log lines below.
     */
    private static int lengthOrZero(String maybeNullString) { return maybeNullString == null ? 0 : maybeNullString.length(); }

    // Serializes the vizql data; when it is over the limit, googleTabs is cleared and the data serialized again.
    // Throws if the data is still over the limit.
    @VisibleForTesting
    public static String limitVizqlDataForSizeThenSerialize(VizqlSessionData vizqlData, long maxCharsOfVizqlSharedData) throws JsonProcessingException {
        // Example: with a limit of 1000 and a first result of 1500 chars, googleTabs is cleared
        // and the object serialized again; 800 chars logs a warning and returns, 1200 chars logs
        // an error and throws. A length equal to the limit passes. Clearing changes the caller's
        // object, so the tabs stay lost.
        String sharedData = JSON_MAPPER.writeValueAsString(vizqlData);
        if (sharedData.length() > maxCharsOfVizqlSharedData) {
            int oldCharsCount = sharedData.length();
            int oldEntriesCount = vizqlData.googleTabs.size();
            vizqlData.googleTabs.clear();

            sharedData = JSON_MAPPER.writeValueAsString(vizqlData);  // after clearing googleTabs

            // Counted only for the log lines; a null map counts as 0.
            int publishedDsToSaveCredentialsMapCount = vizqlData.publishedDsToSaveCredentialsMap == null ? 0 : vizqlData.publishedDsToSaveCredentialsMap.size();
            if (sharedData.length() > maxCharsOfVizqlSharedData)
            { // Still too big!?!?
                s_logger.error("limitVizqlDataForSizeThenSerialize oldTotal_chars={} cleared stickykeys_entries={} Size remains huge! newTotal_chars={} sessionKC_chars={} ephemeralKC_chars={} publishedDsToSaveCredentialsMap_entries={}.",
                        oldCharsCount,
                        oldEntriesCount,
                        sharedData.length(),
                        lengthOrZero(vizqlData.sessionKC),
                        lengthOrZero(vizqlData.ephemeralKC),
                        publishedDsToSaveCredentialsMapCount);
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-278560386),
                                                                       TableauErrorSource.System,
                                                                       TableauStatusCode.INTERNAL));
            }

            s_logger.warn("limitVizqlDataForSizeThenSerialize oldTotal_chars={} cleared stickykeys_entries={} Size now under limit. newTotal_chars={} sessionKC_chars={} ephemeralKC_chars={} publishedDsToSaveCredentialsMap_entries={}",
                    oldCharsCount,
                    oldEntriesCount,
                    sharedData.length(),
                    lengthOrZero(vizqlData.sessionKC),
                    lengthOrZero(vizqlData.ephemeralKC),
                    publishedDsToSaveCredentialsMapCount);
        }

        return sharedData;
    }

    /**
     * Does nothing when m_vizqlData is null. Each setter call parses its new string into a new
     * data object, so references to the old object fetched earlier no longer reach the session. Wg
     * data is written only when forced and present; the size-limit TableauRuntimeException passes
     * through unchanged while other failures are wrapped.
     */
    public void update(long maxCharsOfVizqlSharedData)
    {
        if (m_vizqlData != null) {
            try {
                setVizqlSharedData(limitVizqlDataForSizeThenSerialize(m_vizqlData, maxCharsOfVizqlSharedData));
                if (m_forceWgWrite && m_wgData != null) {
                    setWgSharedData(JSON_MAPPER.writeValueAsString(m_wgData));
                }
            }
            catch (TableauRuntimeException te) {
                throw te;
            }
            catch (Exception e) {
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-473994611),
                                                                       TableauErrorSource.NeedsClassification,
                                                                       TableauStatusCode.UNKNOWN),
                                                  e);
            }
        }
    }

    /**
     * Fields start as empty objects, and the setters parse on load, so this lazy parse mostly
     * serves deserialized copies; repeated calls return the same object, whose changes reach the
     * string only through update().
     */
    @Transient
    public WgSessionData getWgData() {
        if (m_wgData == null) {
            setupWgData();
        }

        return m_wgData;
    }

    @Transient
    public VizqlSessionData getVizqlData() {
        if (m_vizqlData == null) {
            setupVizqlData();
        }

        return m_vizqlData;
    }

    /**
     * A session counts as trusted when its vizql data names a trusted user; this call may trigger
     * a parse.
     */
    @Transient
    public boolean isTrustedSession()
    {
        return getVizqlData().trustedUser != null;
    }

    /**
     * Example: timeout 30 and updatedAt 12:00 give expiry 12:30, and at exactly 12:30 the session
     * is already expired because the test is >=. Minutes are multiplied as long values, so large
     * timeouts do not overflow int.
     */
    @Transient
    public static boolean isSessionExpiredOrNull(Session session, long timeoutInMinutes, long lifeTimeInMinutes, boolean applyLifetimeLimit) {

        if (session == null) {
            s_logger.info("Session is invalid: is null.");
            return true;
        }
        if (session.getUpdatedAt() == null) {
            s_logger.info("Session is invalid: updatedAt is null.");
            return true;
        }
        // Session Idle is determined by updated_at, which is updated when a user accesses its session.
        long expiryTime = session.getUpdatedAt().getTime() +
                          timeoutInMinutes * 60 * 1000;

        // Then we compare it with current time
        long currentTime = new Date().getTime();

        // Checked before the idle limit and based on created_at, e.g. created 08:00 with a
        // 480-minute lifetime is invalid from 16:00 on.
        if (applyLifetimeLimit != false) {

            // 1. Session Lifetime
            long lifecycleTime = session.getCreatedAt().getTime() + lifeTimeInMinutes * 60 * 1000;
            if (currentTime >= lifecycleTime) {
                s_logger.info("Session is invalid: session maximum lifetime expires at epoch " + lifecycleTime
                       + " current time epoch is " + currentTime);
                return true;
            }
        }

        // 2. Session Idle.
        // Return session is expired if the current time is over the expiry time.
        if (currentTime >= expiryTime) {
            s_logger.info("Session is invalid: session expires at epoch " + expiryTime
                    + " current time epoch is " + currentTime);
            return true;
        }

        return false;
    }

    /**
     * Uses the configured idle limit rather than a caller's timeout and expects updatedAt to be
     * set. Example: 240 minutes is 14400 s; 100 s idle gives 14300, and anything past the limit
     * gives 0.
     */
    @Transient
    public long getSecondsUntilExpiration() {
        int sessionIdleLimitInSeconds = getSessionIdleLimit() * 60;
        Date now = new java.util.Date();
        long idleTimeInSeconds = (now.getTime() - getUpdatedAt().getTime()) / 1000;
        return Math.max(sessionIdleLimitInSeconds - idleTimeInSeconds, 0);
    }

    /**
     * Persisted state; Hibernate reads and writes these through the mapped getters and setters.
     */
    protected Integer m_id;
    protected String m_sessionId;
    protected String m_salt;
    protected String m_hashedSecret;
    protected Integer m_userId;
    protected Integer m_initiatingUserId;
    protected Date m_updatedAt;
    protected Date m_createdAt;

    /**
     * Text forms of the shared data; these are what is stored, and the transient objects are
     * rebuilt from them.
     */
    protected String m_wgSharedData;
    protected String m_vizqlSharedData;
    protected String m_oauthState;

    /**
     * Java serialization skips these fields and does not run their initializers. After
     * deserialization the data objects are null and update() does nothing until a getter parses
     * them again from the stored strings. m_forceWgWrite comes back false.
     */
    private transient WgSessionData m_wgData = new WgSessionData();
    private transient VizqlSessionData m_vizqlData = new VizqlSessionData();
    /**
     * While false, update() leaves m_wgSharedData as it is even if m_wgData was changed.
     */
    private transient boolean m_forceWgWrite = false;
    private transient String m_sessionToken;

    /**
     * One static ObjectMapper shared by all instances for every JSON read and write here.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();
    private static Logger s_logger = LoggerFactory.getLogger(Session.class);

    /**
     * Free-form text column, stored as given without parsing.
     */
    protected String m_data;

    /**
     * Only the message of a parse failure is kept in the thrown exception; null or empty text
     * yields a fresh default object.
     */
    private void setupWgData() {
         if (m_wgSharedData != null && !m_wgSharedData.isEmpty()) {
             try {
                 m_wgData = JSON_MAPPER.readValue(m_wgSharedData, WgSessionData.class);
             } catch (Exception e) {
                 throw new TableauRuntimeException(e.getMessage(),
                         new ServerStatusInfo(new TableauErrorCode(-1512157971),
                                 TableauErrorSource.NeedsClassification,
                                 TableauStatusCode.UNKNOWN));
             }
         } else {
             m_wgData = new WgSessionData();
         }
    }

    /**
     * Same rules as setupWgData, applied to the vizql column.
     */
    private void setupVizqlData() {
        if (m_vizqlSharedData != null && !m_vizqlSharedData.isEmpty()) {
            try {
                m_vizqlData = JSON_MAPPER.readValue(m_vizqlSharedData, VizqlSessionData.class);
            } catch (Exception e) {
                throw new TableauRuntimeException(e.getMessage(),
                        new ServerStatusInfo(new TableauErrorCode(-1021989463),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        } else {
            m_vizqlData = new VizqlSessionData();
        }
    }

    /**
     * Set to true before update() when the wg object's changes must be written back to its column.
     */
    public void setForceWgWrite(boolean forceWgWrite) {
        m_forceWgWrite = forceWgWrite;
    }
}
