/*
 * Pairs a recipient type with an id; Jackson builds it from JSON through the annotated
 * constructor, reading the "type" and "id" properties.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.domain.content.dataalerts.IDataAlertsRecipient;

public class DataAlertRecipientViewModel {

    private IDataAlertsRecipient.RecipientType m_type;
    private String m_id;

    @JsonCreator
    public DataAlertRecipientViewModel(@JsonProperty("type") IDataAlertsRecipient.RecipientType type, @JsonProperty("id") String id) {
        m_type = type;
        m_id = id;
    }

    /**
     * Returns the enum constant's string form, so a null type makes this throw.
     */
    public String getType() {
        return m_type.toString();
    }

    public String getId() {
        return m_id;
    }
}
