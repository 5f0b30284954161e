/*
 * Jackson-serializable set of sheet-link options: revert type, refresh flags, checkpoint and
 * unknown params. Values are read and written through plain getters and setters, and toJson
 * renders them to JSON with one shared static ObjectMapper. Unknown properties are ignored when
 * reading, and properties are written in alphabetic order. NON_EMPTY leaves out null or empty
 * strings, so the default empty revertType and unknownParams do not appear in the output.
 */
package com.elverel.model.vizql.service.viewer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Wrapper class for ShowParams used to pipe parameters for applying sheet links
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder(alphabetic = true)
public final class ApplySheetLinkParams
{
    // Cache the serializer so we don't pay serializer setup/init costs repeatedly
    private static ObjectMapper s_paramSerializer = new ObjectMapper();
    /**
     * Starts as an empty string, which keeps it out of the JSON until a value is set.
     */
    @JsonProperty("revertType")
    public String m_revertType = "";
    @JsonProperty("refresh")
    public boolean m_refresh = false;
    @JsonProperty("refreshUnmodified")
    public boolean m_refreshUnmodified = false;
    @JsonProperty("checkpoint")
    public boolean m_checkpoint = false;
    /**
     * Also starts empty, so it is left out of serialized output unless a caller assigns a
     * non-empty value.
     */
    @JsonProperty("unknownParams")
    public String m_unknownParams = "";

    public String getRevertType() 
    {
        return m_revertType;
    }

    public void setRevertType(String revertType) 
    {
        this.m_revertType = revertType;
    }

    public boolean getRefresh() 
    {
        return m_refresh;
    }

    public void setRefresh(boolean refresh) 
    {
        this.m_refresh = refresh;
    }

    public boolean getRefreshUnmodified()
    {
        return m_refreshUnmodified;
    }

    public void setRefreshUnmodified(boolean refreshUnmodified)
    {
        this.m_refreshUnmodified = refreshUnmodified;
    }

    public boolean getCheckpoint() 
    {
        return m_checkpoint;
    }

    public void setCheckpoint(boolean checkpoint)
    {
        this.m_checkpoint = checkpoint;
    }

    public String getUnknownParams()
    {
        return m_unknownParams;
    }

    public void setUnknownParams(String unknownParams)
    {
        this.m_unknownParams = unknownParams;
    }

    /**
     * Uses the shared mapper, so each call skips mapper construction. If writing fails with an
     * IOException, the method returns "{}" instead of throwing, and callers get an empty JSON
     * object on that failure.
     */
    public String toJson()
    {
        try
        {
            return s_paramSerializer.writeValueAsString(this);
        }
        catch(IOException ex)
        {
            return "{}";
        }
    }
}
