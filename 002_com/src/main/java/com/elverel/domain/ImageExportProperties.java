package com.elverel.domain;

/**
 * What an image export of a view asks for: its size, its pixel ratio and, optionally, the
 * commands (as a query string) to apply to the view before it is rendered.
 */
public class ImageExportProperties {
    private final int m_height;
    private final int m_width;
    private final float m_pixelRatio;
    private String m_showCommandsQueryString;

    public ImageExportProperties(int height, int width, float pixelRatio) {
        m_height = height;
        m_width = width;
        m_pixelRatio = pixelRatio;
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

    /** Null when no commands were given. */
    public String getShowCommandsQueryString() {
        return m_showCommandsQueryString;
    }

    public void setShowCommandsQueryString(String showCommandsQueryString) {
        m_showCommandsQueryString = showCommandsQueryString;
    }
}
