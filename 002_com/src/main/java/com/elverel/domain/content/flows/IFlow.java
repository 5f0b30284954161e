/*
 * Declares the read-only view of a flow content item, covering identity, owner, parent project,
 * stored data ids, file type, versions, size, encryption and extract settings, tags, visibility
 * and kind. It builds on the repository-url, size, uri, encryptable-extract and draft contracts it
 * extends. The nested FileType enum turns the short strings stored for a flow file into constants.
 * Two default methods give every implementation a fixed repository url and a legacy project id
 * equal to the parent project id.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.IContentItemWithDraft;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.IContentItemWithUri;
import com.elverel.domain.content.extracts.IContentItemWithEncryptableExtracts;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IFlow extends IContentItemWithRepoUrl, IContentItemWithSize, IContentItemWithUri, IContentItemWithEncryptableExtracts, IContentItemWithDraft {

    /**
     * Each constant's getValue string is the same key used in STRING_TO_FILE_TYPE and in
     * fromStringValue, so a string written with getValue parses back to the same constant.
     */
    @SuppressWarnings({"MemberCanBePrivate", "unused"})
    enum FileType {
        TFLX("tflx"),
        TFL("tfl"),
        NOT_AVAILABLE("na");

        private String m_value;
        public static final Map<String, FileType> STRING_TO_FILE_TYPE;

        static {
            STRING_TO_FILE_TYPE = new HashMap<>();
            STRING_TO_FILE_TYPE.put("tfl", TFL);
            STRING_TO_FILE_TYPE.put("tflx", TFLX);
            STRING_TO_FILE_TYPE.put("na", NOT_AVAILABLE);
        }

        FileType(String value) {
            m_value = value;
        }

        public String getValue() {
            return m_value;
        }

        // A lookup in STRING_TO_FILE_TYPE yields null for an unknown key, but this method throws
        // IllegalArgumentException for anything other than the three strings, for example "TFL" in
        // upper case; a null argument makes the String switch throw NullPointerException.
        public static FileType fromStringValue(String value) {
            switch (value) {
                case "tfl":
                    return TFL;
                case "tflx":
                    return TFLX;
                case "na":
                    return NOT_AVAILABLE;
                default:
                    throw new IllegalArgumentException("Unsupported file type: " + value);
            }
        }
    }

    String getLuid();

    String getName();

    String getDescription();

    Date getCreatedAt();

    Date getUpdatedAt();

    int getOwnerId();

    Integer getParentProjectId();

    @Override
    default String getRepositoryUrl() {
        return "<flow>";
    }

    String getDataId();

    String getReducedDataId();

    FileType getFileType();

    int getContentVersion();

    String getDocumentVersion();

    Long getSize();

    IFlowFavoritesInfo getFavoritesInfo();

    String getGraphImageId();

    List<Integer> getFailedFlowOutputStepRunIds();

    Date getLastPublishedAt();

    String getThumbnailId();

    Integer getFlowEncryptionState();

    String getEncryptionKeyId();

    Boolean getDataEngineExtracts();

    String getUri();

    EncryptedAttribute getEmbeddedAndAssetKey();

    Collection<String> getTags();

    boolean getHidden();

    FlowKind getKind();

    /** The project id stored with the item before containers were introduced: its parent project. */
    default Integer getParentProjectIdLegacy() {
        return getParentProjectId();
    }
}
