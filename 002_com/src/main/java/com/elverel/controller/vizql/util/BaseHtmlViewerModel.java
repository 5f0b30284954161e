package com.elverel.controller.vizql.util;

/**
 * Base model object for the bootstrapping HTML page templates.
 * This object provides the base getters required.
 */
public class BaseHtmlViewerModel
{
    public String getLanguage()
    {
        return language;
    }

    public StaticAssetsPathInfo getStaticAssetsPathInfo()
    {
        return staticAssetsPathInfo;
    }

    /**
     * The fields are public and assigned directly; the getters only read them back.
     */
    public String language;
    public StaticAssetsPathInfo staticAssetsPathInfo;
}
