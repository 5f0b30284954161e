/*
 * Wraps an optional action id for JSON output, exposing it as a string and leaving the field out
 * entirely when the id is null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;

public class ActionIdViewModel
{
    private final Integer m_actionId;

    public ActionIdViewModel(final Integer actionId)
    {
        m_actionId = actionId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getActionId()
    {
        return m_actionId == null ? null : m_actionId.toString();
    }
}
