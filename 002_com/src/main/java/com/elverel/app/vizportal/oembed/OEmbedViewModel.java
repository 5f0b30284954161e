/*
 * Immutable JSON payload for an oEmbed rich response. Jackson serializes the getters under the
 * names width, height, html, version and type, and type and version are fixed. The nested builder
 * collects the three variable values and passes them to the constructor; any value left unset
 * stays at its Java default, zero for the sizes and null for the HTML.
 */
package com.elverel.app.vizportal.oembed;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Viewmodel for the html content to embed a generated embed view.
 *
 */
public class OEmbedViewModel {

    /**
     * Fallback sizes in pixels that OEmbedService uses when the request gives no maximum width or
     * height.
     */
    public static final int DEFAULT_WIDTH = 800;
    public static final int DEFAULT_HEIGHT = 600;

    private final String m_type = "rich";
    private final String m_version = "1.0";
    private final int m_width;
    private final int m_height;
    private final String m_htmlContent;

    public OEmbedViewModel(int width, int height, String htmlContent) {
        m_width = width;
        m_height = height;
        m_htmlContent = htmlContent;
    }

    @JsonProperty("width")
    public int getWidth() { return m_width; }

    @JsonProperty("height")
    public int getHeight() { return m_height; }

    @JsonProperty("html")
    public String getHtmlContent() { return m_htmlContent; }

    @JsonProperty("version")
    public String getVersion() { return m_version; }

    @JsonProperty("type")
    public String getType() { return m_type; }

    public static class OEmbedViewModelBuilder {

        private int m_width;
        private int m_height;
        private String m_htmlContent;

        public OEmbedViewModelBuilder width(int width) {
            this.m_width = width;
            return this;
        }

        public OEmbedViewModelBuilder height(int height) {
            this.m_height = height;
            return this;
        }

        public OEmbedViewModelBuilder htmlContent(String htmlContent) {
            this.m_htmlContent = htmlContent;
            return this;
        }

        /**
         * Builds a new model on each call, so one builder can produce several models.
         */
        public OEmbedViewModel instance() {
            return new OEmbedViewModel(m_width, m_height, m_htmlContent);
        }
    }
}
