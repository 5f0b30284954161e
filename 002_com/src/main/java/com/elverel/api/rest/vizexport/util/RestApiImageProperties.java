/*
 * Holds the settings of one image export: height, width and pixel ratio fixed at construction, the
 * maxAge value, and an optional show-command string filled in afterwards.
 */
package com.elverel.api.rest.vizexport.util;

import org.apache.commons.lang.StringUtils;

/**
 * Class that holds properties for Viz/Sheet exports
 */
public class RestApiImageProperties {

    private final int m_height;
    private final int m_width;
    private final float m_pixelRatio;
    private String m_showCommands;
    private Integer m_maxAge;

    
    public RestApiImageProperties(int height, int width, float pixelRatio, Integer maxAge) {
        // Starts empty, so hasShowCommands is false until the setter stores non-blank text.
        m_showCommands = "";
        m_height = height;
        m_width = width;
        m_pixelRatio = pixelRatio;
        m_maxAge = maxAge;
    }

    public int getHeight() {
        return m_height;
    }

    public int getWidth() {
        return m_width;
    }

    public float getPixelRatio() {
        return m_pixelRatio;
    }

    public final String getShowCommandString() {
        return m_showCommands;
    }

    public final void setShowCommandString(String s) {
        m_showCommands = s;
    }

    /**
     * Null, empty and whitespace-only strings all count as no commands.
     */
    public final boolean hasShowCommands() {
        return StringUtils.isNotBlank(m_showCommands);
    }
    
    public Integer getMaxAge() {
        return m_maxAge;
    }
}
