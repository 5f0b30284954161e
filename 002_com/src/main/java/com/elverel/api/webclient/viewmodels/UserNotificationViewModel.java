/*
 * Builds the client view of one user notification. The constructor fixes id, type, read state and
 * both timestamps. Setters then add the sender, profile image, content map and target details, and
 * the target details live in an inner TargetInfo written only through the outer setters. Errors
 * met while loading parts of the notification are recorded in a map keyed by ContentField, so the
 * client can tell which part failed.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserNotificationViewModel {
    /**
     * Used by both ContentField and the JsonProperty annotations, so the JSON keys and the
     * error-map keys are the same strings.
     */
    private static final String TAG_PROFILE_IMAGE_ID = "profileImageId";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_NOTIFICATION_ENTRY = "notificationContent";

    private final String m_id;
    private final String m_notificationType;
    private final boolean m_isRead;
    private final Date m_creationTime;
    private final Date m_eventTime;
    private String m_senderUserDisplayName;
    private String m_profileImageId;
    /**
     * Created eagerly so the target setters can write into it without a null check; getTargetInfo
     * therefore never returns null.
     */
    private TargetInfo m_targetInfo = new TargetInfo();
    private Map<String, Object> m_content;
    /**
     * Keyed by the ContentField string; a second error recorded for the same field replaces the
     * first one.
     */
    private Map<String, ErrorInfo> m_errorInfo = new HashMap<>();

    /**
     * Names the parts of a notification that an error can be tied to; toString returns the JSON
     * key, e.g. CONTENT gives "content".
     */
    public enum ContentField {
        PROFILE_IMAGE_ID(TAG_PROFILE_IMAGE_ID),
        CONTENT(TAG_CONTENT),
        NOTIFICATION_ENTRY(TAG_NOTIFICATION_ENTRY);

        private final String m_key;

        private ContentField(String key) {
            m_key = key;
        }

        @Override
        public String toString() {
            return m_key;
        }
    }

    /**
     * Non-static inner class, so each instance belongs to one notification; its fields are
     * assigned directly by the outer setters.
     */
    public class TargetInfo {
        private TableauEntityType m_targetType;
        private Integer m_targetId;
        private String m_targetUrl;

        public String getId() {
            // Turns the boxed id into text, returning null rather than the string "null" when no
            // id was set.
            return m_targetId != null ? String.valueOf(m_targetId) : null;
        }

        public TableauEntityType getType() {
            return m_targetType;
        }

        public String getTargetUrl() {
            return m_targetUrl;
        }
    }

    /**
     * Copies an error code together with the server status details present when the error was
     * recorded.
     */
    public class ErrorInfo {
        private IErrorCode m_errorCode;
        private TableauErrorCode m_tableauErrorCode;
        private TableauStatusCode m_tableauStatusCode;
        private TableauErrorSource m_tableauErrorSource;
        private String m_serviceName;

        /**
         * Copies each status field out of serverStatus at this moment; a null serverStatus throws
         * here.
         */
        ErrorInfo(IErrorCode errorCode, ServerStatusInfo serverStatus) {
            this.m_errorCode = errorCode;
            this.m_tableauErrorCode = serverStatus.getTableauErrorCode();
            this.m_tableauStatusCode = serverStatus.getTableauStatusCode();
            this.m_tableauErrorSource = serverStatus.getTableauErrorSource();
            this.m_serviceName = serverStatus.getServiceName();
        }

        public IErrorCode getErrorCode() {
            return m_errorCode;
        }

        public String getTableauErrorCode() {
            // Throws if the status carried no error code, because toString is called on the stored
            // value.
            return m_tableauErrorCode.toString();
        }

        public String getServiceName() {
            return m_serviceName;
        }

        public TableauErrorSource getTableauErrorSource() {
            return m_tableauErrorSource;
        }

        public TableauStatusCode getTableauStatusCode() {
            return m_tableauStatusCode;
        }
    }

    public UserNotificationViewModel(String luid, String notificationType, boolean isRead, Instant creationTime,
            Instant eventTime) {
        m_id = luid;
        m_notificationType = notificationType;
        m_isRead = isRead;
        // Both instants are required: Date.from throws on null and on instants outside the range
        // Date can hold.
        m_creationTime = Date.from(creationTime);
        m_eventTime = Date.from(eventTime);
    }

    @Override
    public String toString() {
        // Lists only the fields set by the constructor; sender, content, target and errors are
        // left out.
        return String.format("m_id:%s\nm_notificationType:%s\nm_isRead:%s\nm_creationTime:%s\nm_eventTime:%s", m_id,
                m_notificationType, m_isRead, m_creationTime, m_eventTime);
    }

    public String getId() {
        return m_id;
    }

    public String getType() {
        return m_notificationType;
    }

    public boolean isRead() {
        return m_isRead;
    }

    public Date getCreationTime() {
        return m_creationTime;
    }

    public Date getEventTime() {
        return m_eventTime;
    }

    public TargetInfo getTargetInfo() {
        return m_targetInfo;
    }

    public void setTargetUrl(String url) {
        m_targetInfo.m_targetUrl = url;
    }

    public void setTargetType(TableauEntityType targetType) {
        m_targetInfo.m_targetType = targetType;
    }

    public void setTargetId(Integer targetId) {
        m_targetInfo.m_targetId = targetId;
    }

    public String getSenderDisplayName() {
        return m_senderUserDisplayName;
    }

    public void setSenderUserDisplayName(String senderName) {
        m_senderUserDisplayName = senderName;
    }

    @JsonProperty(TAG_PROFILE_IMAGE_ID)
    public String getProfileImageId() {
        return m_profileImageId;
    }

    public void setProfileImageId(String userImageId) {
        this.m_profileImageId = userImageId;
    }

    @JsonProperty(TAG_CONTENT)
    public Map<String, Object> getContent() {
        return m_content;
    }

    public void setContent(Map<String, Object> content) {
        this.m_content = content;
    }

    public Map<String, ErrorInfo> getErrorInfoMap() {
        return m_errorInfo;
    }

    /**
     * The error code and the server status both come straight from the exception.
     */
    public void addErrorInfo(ContentField errorSourceField, TableauServerException e) {
        m_errorInfo.put(errorSourceField.toString(), new ErrorInfo(e.getErrorCode(), e.getServerStatusInfo()));
    }

    public void addErrorInfo(ContentField errorSourceField, ServerStatusInfo serverStatusInfo) {
        // Used when there is a status but no error code; CommonErrorCode.NONE is recorded in its
        // place.
        m_errorInfo.put(errorSourceField.toString(), new ErrorInfo(CommonErrorCode.NONE, serverStatusInfo));
    }
}
