/*
 * Holds the JSON form of a related piece of content: a context type and an integer id, which
 * Jackson maps to the keys contextType and id.
 */
package com.elverel.api.webclient.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a piece of content associated to the current one.
 */
public class AssociatedContent
{
    /**
     * Each constant overrides toString to give its camel-case name, so CUSTOMIZED_VIEW gives
     * customizedView while name() still gives CUSTOMIZED_VIEW.
     */
    public enum AssociatedContentType
    {
        VIEW
        {
            public String toString()
            {
                return "view";
            }
        },

        CUSTOMIZED_VIEW
        {
            public String toString()
            {
                return "customizedView";
            }
        },

        HIDDEN_VIEW {
            public String toString()
            {
                return "hiddenView";
            }
        };
    };

    @JsonProperty("contextType")
    AssociatedContentType m_contextType;

    @JsonProperty("id")
    Integer m_id;
}
