/*
 * Declares read access to a stored customized view that also serves as a search service item. It
 * carries an enum telling which feature created the view, and each enum constant maps to a stable
 * int code used for JSON and for lookup.
 */
package com.elverel.domain.content.customizedviews;

import com.fasterxml.jackson.annotation.JsonValue;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.search.ISearchServiceItem;

import java.util.Arrays;
import java.util.Date;

/**
 * Interface that represents a persisted customized view instance data.
 */

public interface ICustomizedView extends ISearchServiceItem {

    /**
     * Codes 0 to 3 are distinct, so each code maps to exactly one constant.
     */
    enum CreatedByFeature {
        ByUserManually(0, "By User Manually"),
        ByNamedSharing(1, "By Named Sharing"),
        ByMetrics(2, "By Metrics"),
        ByUnknown(3, "By Unknown");

        private final int m_value;
        private final String m_name;

        CreatedByFeature(int value, String name) {
            this.m_value = value;
            this.m_name = name;
        }

        /**
         * Jackson writes this int instead of the constant name. For example, ByMetrics serializes
         * as 2.
         */
        @JsonValue
        public int getValue() {
            return m_value;
        }

        public String getName() {
            return m_name;
        }

        /**
         * Scans all constants for a matching code, and any code without a match falls back to
         * ByUnknown. For example, 7 gives ByUnknown, as does 3.
         */
        public static CreatedByFeature fromIntValue(int value) {
            return Arrays.stream(CreatedByFeature.values())
                    .filter(c -> c.m_value == value)
                    .findAny().orElse(ByUnknown);
        }
    }

    int getId();
    Integer getSiteId();
    String getName();
    Integer getCreatorId();
    String getUrlId();
    Integer getSize() ;
    boolean isHidden();
    CreatedByFeature getCreatedByFeature();
    Boolean getShared();
    Integer getStartViewId();
    boolean isShared();
    Integer getViewId();
    String getDataId();
    String getRepositoryUrl();
    Long getRepositoryDataId();
    String getThumbnailId();
    Long getRepositoryThumbnailDataId();
    Date getUpdatedAt();
    Date getAccessedAt();
    Date getModifiedAt();
    ContentUsageInfo getContentUsageInfo();
    Object getStructuralObject();
    String getOriginalViewName();
    String getLuid();

}
