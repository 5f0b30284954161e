/*
 * Plain holder of asset paths and flags, set through public fields and read by StaticAssets:
 * getCssAssets uses the CSS debug flag to pick file names, and getJsAssets turns the four paths
 * into script URLs and adds an IE polyfill when isIE is set.
 */
package com.elverel.controller.vizql.util;

public class StaticAssetsPathInfo {
    public String cssType;
    public String jsType;
    /**
     * When true, CSS names drop "-min" and gain ".debug".
     */
    public boolean isCssDebug;
    public boolean isIE;
    /**
     * Each path is resolved by ContentUrlResolver; a null path yields the asset prefix alone.
     */
    public String jsStringsPath;
    public String jQueryDownloadPath;
    public String localizedMessagesPath;
    public String localizedFormattersAndParsersPath;

    public StaticAssetsPathInfo() {
    };

    public String getCssType() {
        return cssType;
    }

    public String getJsType() {
        return jsType;
    }

    public boolean getIsCssDebug() {
        return isCssDebug;
    }

    public boolean getIsIE() {
        return isIE;
    }

    public String getJsStringsPath() {
        return jsStringsPath;
    }

    public String getjQueryDownloadPath() {
        return jQueryDownloadPath;
    }

    public String getLocalizedMessagesPath() {
        return localizedMessagesPath;
    }

    public String getLocalizedFormattersAndParsersPath() {
        return localizedFormattersAndParsersPath;
    }
}
