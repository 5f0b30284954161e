package com.elverel.domain.content.publishedconnections;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Shared by connections and revisions; revisablePropertiesEquals is documented as comparing these,
 * so a new property here changes that comparison.
 */
public interface IPublishedConnectionCommonRevisionProperties {

    /**
     * @return the databases.db_class column.
     */
    String getDbClass();

    /**
     * Returns all connection attributes for which attrs.is_secured is false.
     *
     * @return the connection attributes in the format
     * "attrs.valuestring = attrs.value and attrs.is_secured = false".
     */
    Map<String, String> getUnsecuredConnectionAttributes();

    /**
     * @return the extract_enabled column.
     */
    boolean isExtractEnabled();

    /**
     * @return the policy_luid column, empty if the column is null.
     */
    Optional<UUID> getPolicyLuid();
}
