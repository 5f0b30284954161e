/*
 * Holds a viz page's settings as public fields that callers set directly: lytebox size, toolbar
 * hover, spinner, overlay, static image, map sources, Twitter options and tag manager flag. Each
 * getter returns its field unchanged.
 */
package com.elverel.controller.vizql.util;

public class VizViewerModel extends BaseHtmlViewerModel {
    /**
     * Both sizes are 0 until a caller assigns them.
     */
    public int lyteboxWidth, lyteboxHeight;
    /**
     * A String rather than a boolean, so whatever value the caller sets is passed through as is.
     */
    public String toolbarHover;
    public boolean displaySpinner, displayOverlay;
    public String staticImageHtml;
    public boolean displayStaticImage, hasMapSources, enableTwitterImprovements;
    public String twitterDescription;
    public boolean addGoogleTagManager;

    public int getLyteboxWidth() {
        return lyteboxWidth;
    }

    public int getLyteboxHeight() {
        return lyteboxHeight;
    }

    public String getToolbarHover() {
        return toolbarHover;
    }

    public boolean getDisplaySpinner() {
        return displaySpinner;
    }

    public boolean getDisplayOverlay() {
        return displayOverlay;
    }

    public String getStaticImageHtml() {
        return staticImageHtml;
    }

    public boolean getDisplayStaticImage() {
        return displayStaticImage;
    }

    public boolean getHasMapSources() {
        return hasMapSources;
    }

    public boolean getEnableTwitterImprovements() {
        return enableTwitterImprovements;
    }

    public String getTwitterDescription() {
        return twitterDescription;
    }

    public boolean getAddGoogleTagManager() {
        return addGoogleTagManager;
    }
}
