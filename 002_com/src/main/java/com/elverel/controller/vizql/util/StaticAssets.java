package com.elverel.controller.vizql.util;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.model.vizql.util.State;
import com.elverel.productversion.ProductVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public final class StaticAssets
{

    private String m_assetHost;
    private String m_sslEnabled;
    private String m_cdnUrlPrefix;
    private String m_staticAssetComponent;
    private String m_staticAssetVersion;
    private String m_vizportalStaticAssetZipCount;
    private String m_vizqlStaticAssetZipCount;
    private IAppConfig m_app;

    private static final Pattern PROTOCOL_PATTERN = Pattern.compile("^[-a-z]+://");

    public static final String ZIP_FILENAME = "static_assets.zip";

    public static final String VIZQL_ZIP_FILE_PATH_HEADER = "Vizql-Static-Assets-URL";
    public static final String VIZPORTAL_ZIP_FILE_PATH_HEADER = "Vizportal-Static-Assets-URL";
    public static final String VIZQL_ZIP_COUNT_HEADER = "Vizql-Static-Assets-Count";
    public static final String VIZPORTAL_ZIP_COUNT_HEADER = "Vizportal-Static-Assets-Count";

    private static final String ZIP_VERSION_FILE = "static_asset_zip_version.txt";
    private static final String VIZPORTAL_ZIP_COUNT_FILE = "vizportal_static_assets_file_count.txt";
    private static final String VIZQL_ZIP_COUNT_FILE = "vizql_static_assets_file_count.txt";

    public static final String ZIP_FILE_VERSION_HEADER = "Static-Assets-Version";

    @Autowired
    public StaticAssets(IAppConfig app)
    {
        m_app = app;
    };

    public boolean xdomainActive()
    {
        // A null or empty asset host means the asset host is not in use.
        return !Strings.isNullOrEmpty(getAssetHost());
    }

    public String getStaticAssetComponent()
    {
        // Computed once and cached; later changes to the build version or to
        // static_assets.ignore_version are not seen.
        if (m_staticAssetComponent == null)
        {
            String[] pieces = getCompiledVersionPieces();

            if (!shouldUseCompiledVersion(pieces))
            {
                // Not using the compiled version (a .0.0 build or the version is ignored),
                // so fall back to the base component.
                m_staticAssetComponent = "v_base";
            }
            else
            {
                StringBuilder sb = new StringBuilder("v_");
                for (String piece : pieces)
                {
                    sb.append(piece);
                }
                m_staticAssetComponent = sb.toString();
            }
        }

        return m_staticAssetComponent;
    }

    public String getStaticAssetVersion() throws IOException
    {
        if (m_staticAssetVersion == null)
        {
            String[] pieces = getCompiledVersionPieces();

            if (shouldUseCompiledVersion(pieces))
            {
                // If the first version piece is numeric, the whole version is used.
                // If it is not numeric, we're dealing with a preview of some sort,
                // so the first version piece is dropped.
                if (!StringUtils.isNumeric(pieces[0]))
                {
                    // A build version of "x.1.2.3" yields "123".
                    pieces = Arrays.copyOfRange(pieces, 1, pieces.length);
                }
                m_staticAssetVersion = String.join("", pieces);
            }
            else
            {
                // Otherwise read the version from the version file among the static assets.
                String file = getVizqlStaticAssetFullPath(ZIP_VERSION_FILE);

                if (file == null)
                {
                    throw new IllegalStateException("Unable to find zip version file.");
                }

                m_staticAssetVersion =  new String(Files.readAllBytes(Paths.get(file)));
            }
        }

        return m_staticAssetVersion;
    }

    public String getStaticAssetZipCountForVizql() throws IOException
    {
        if (m_vizqlStaticAssetZipCount == null)
        {
            m_vizqlStaticAssetZipCount = getZipCount(getVizqlStaticAssetFullPath(VIZQL_ZIP_COUNT_FILE));
        }

        return m_vizqlStaticAssetZipCount;
    }

    public String getStaticAssetZipCountForVizportal() throws IOException
    {
        if (m_vizportalStaticAssetZipCount == null)
        {
            m_vizportalStaticAssetZipCount = getZipCount(getVizqlStaticAssetFullPath(VIZPORTAL_ZIP_COUNT_FILE));
        }

        return m_vizportalStaticAssetZipCount;
    }

    private String getZipCount(String pathToZipCountFile) throws IOException
    {
        // A null path means no public directory is configured.
        if (pathToZipCountFile == null)
        {
            throw new IllegalStateException("Unable to find zip count file.");
        }
        // The count is returned as raw file text and is not parsed.
        return new String(Files.readAllBytes(Paths.get(pathToZipCountFile)));
    }

    /**
     * Get the url prefix required to service the assets in the vizportal static
     * assets zip.
     *
     * @return the url prefix
     */
    public String getVizportalStaticAssetsUrlPrefix()
    {
        // Read on every call. Null or empty is returned as it is; "assets" becomes "/assets/".
        String urlPrefix = m_app.getString("vizportal.static_assets.asset_url_prefix");

        // Make sure we have a leading and a trailing slash.
        if (!Strings.isNullOrEmpty(urlPrefix))
        {
            if (!urlPrefix.startsWith("/"))
            {
                urlPrefix = "/" + urlPrefix;
            }

            if (!urlPrefix.endsWith("/"))
            {
                urlPrefix = urlPrefix + "/";
            }
        }

        return urlPrefix;
    }

    private String[] getCompiledVersionPieces()
    {

        String compiledVersionString = ProductVersion.getAppBuildVersion();
        return compiledVersionString.split("\\.");
    }

    private boolean shouldUseCompiledVersion(String[] pieces)
    {
        boolean isInstalled = Integer.parseInt(pieces[1]) != 0;

        boolean ignoreVersion = m_app.getBool("static_assets.ignore_version");

        isInstalled |= Integer.parseInt(pieces[2]) != 0;
        isInstalled |= Integer.parseInt(pieces[3]) != 0;
        return isInstalled && !ignoreVersion;
    }

    /**
     * This returns the scheme of the request using the following logic:
     * If useGlobalRequestState is true and the proto header of the global request state is "https", then use "https".
     *      Note that the calling logic must ensure it is correctly setting useGlobalRequestState.
     * If useGlobalRequestState is true (and has not returned by now), then use the protocol in the global request state, if any.
     * Lastly, fall back to the ssl enabled setting.
     * @param useGlobalRequestState indicates whether to look at request information from the global request state
     * @return the scheme
     */
    private String getSchemeFromConfig(boolean useGlobalRequestState)
    {
        String protoHeader = useGlobalRequestState ? State.getProtoHeader() : "";
        String schemeOnly = useGlobalRequestState ? State.getRequestProtocol() : null;

        // Accept any capitalization of the value in the proto header field.
        if ("https".equalsIgnoreCase(protoHeader))
        {
            schemeOnly = "https";
        }
        // Otherwise use the request protocol, falling back to config.
        else
        {
            // If the global request state has a protocol, use it
            if (null != schemeOnly)
            {
                return schemeOnly;
            }

            // Only "true", in any case, selects https; a null or any other setting gives http.
            if ("true".equalsIgnoreCase(getSslEnabled()))
            {
                schemeOnly = "https";
            }
            else
            {
                schemeOnly = "http";
            }
        }

        return schemeOnly;
    }

    public String getStaticAssetPrefix(boolean fullyQualified, boolean withUrlPrefix)
    {
        // Request state is used only once it is initialized; before that the scheme comes from the
        // SSL setting alone.
        String schemeOnly = getSchemeFromConfig(State.isInitialized());
        String schemeAndThreeCharacters = schemeOnly + "://";
        String requestHost = null;
        String requestPort = null;

        // Request host and port are only available once the global request state is initialized
        if (State.isInitialized())
        {
            requestHost = State.getRequestHost();
            requestPort = State.getRequestPort();
        }

        return getStaticAssetPrefix(fullyQualified, withUrlPrefix, schemeAndThreeCharacters, schemeOnly, requestHost,
                                    requestPort);
    }

    /**
     * Gets the url prefix to the static assets.
     * Will be in one of the following formats depending upon parameters and context:
     *
     *   /vizql/v_<version>/...
     *   /vizql/...
     *   /assets/v_<version>/...
     *   /assets/...
     *   http://host:port/vizql/v_<version>/...
     *   http://host:port/vizql/...
     *   http://host:port/assets/v_<version>/...
     *   http://host:port/assets/...
     *   http://cdn/vizql/v_<version>/...
     *   http://cdn/vizql/...
     *   http://cdn/assets/v_<version>/...
     *   http://cdn/assets/...
     *
     *   Where "/[assets|vizql]/" is the cdn url prefix (default "/vizql"),
     *   "cdn" is the asset host,
     *   and "http" stands for the given scheme
     *
     * @param fullyQualified whether to get a fully-qualified url
     * @param withUrlPrefix whether to include the url prefix
     * @param schemeAndThreeCharacters the connection scheme followed by "://"
     * @param scheme just the connection scheme alone
     * @param requestHost the hostname.  may be null.
     * @param requestPort the port.  may be empty.  may be null.
     * @return the static asset url prefix
     */
    public String getStaticAssetPrefix(boolean fullyQualified, boolean withUrlPrefix, String schemeAndThreeCharacters, String scheme, String requestHost, String requestPort)
    {
        String schemeAndHost = "";

        if (fullyQualified)
        {
            if (xdomainActive())
            {
                String cdnUrl = getAssetHost();
                schemeAndHost = (cdnUrl.isEmpty() || PROTOCOL_PATTERN.matcher(cdnUrl).find()) ? cdnUrl
                                                                      : schemeAndThreeCharacters + cdnUrl;
            }
            else
            {
                // Without a request host the URL stays relative even though a fully qualified one
                // was asked for.
                if (null == requestHost)
                {
                    schemeAndHost = "";
                }
                else
                {
                    String port = (null != requestPort && !requestPort.isEmpty()) ? ":" + requestPort : "";
                    schemeAndHost = String.format("%s://%s%s", scheme, requestHost, port);
                }
            }
        }

        String relativeUrlRoot = "/vizql";
        if (withUrlPrefix)
        {
            String cdnUrlPrefix = getCdnUrlPrefix();
            // A null CDN prefix keeps the default "/vizql".
            if (cdnUrlPrefix != null)
            {
                relativeUrlRoot = cdnUrlPrefix;
            }
        }
        else
        {
            // With no URL prefix the root becomes "/" below, leaving only the version directory.
            relativeUrlRoot = "";
        }

        if (! relativeUrlRoot.startsWith("/"))
        {
            relativeUrlRoot = "/" + relativeUrlRoot;
        }

        String staticAssetComponent = getStaticAssetComponent();
        if (!staticAssetComponent.isEmpty() && !relativeUrlRoot.endsWith("/"))
        {
            staticAssetComponent = "/" + staticAssetComponent;
        }

        return String.format("%s%s%s", schemeAndHost, relativeUrlRoot, staticAssetComponent);
    }

    public String getStaticAssetPrefix(boolean fullyQualified)
    {
        return getStaticAssetPrefix(fullyQualified, true);
    }

    public String getContentUrl(String res, boolean withUrlPrefix, boolean useLocalPath)
    {
        return new ContentUrlResolver(useLocalPath, withUrlPrefix).getContentUrl(res);
    }

    private class ContentUrlResolver {
        private final boolean m_withUrlPrefix;
        private final boolean m_useLocalPaths;

        /**
         * Always includes the URL prefix.
         */
        public ContentUrlResolver(boolean useLocalPaths) {
            m_useLocalPaths = useLocalPaths;
            m_withUrlPrefix = true;
        }

        public ContentUrlResolver(boolean useLocalPaths, boolean withUrlPrefix) {
            m_useLocalPaths = useLocalPaths;
            m_withUrlPrefix = withUrlPrefix;
        }

        public String getContentUrl(String res)
        {
            // Any resource whose name begins with "http", in any case, is used without a prefix.
            boolean fullyQualified = isFullyQualified(res);

            // Xdomain active = always fully qualified
            // If we use localPaths do NOT make it fully qualified,
            // because we do NOT want an absolute path (begins with '/',  ex: "/javascripts/xxx.js")
            boolean shouldBeFullyQualified = xdomainActive() && !m_useLocalPaths;
            String assetPrefix = fullyQualified ? "" : getStaticAssetPrefix(shouldBeFullyQualified, m_withUrlPrefix);

            StringBuilder prefix = new StringBuilder(assetPrefix);

            String resource = Strings.nullToEmpty(res);

            // The prefix carries no trailing slash, so one is added before a resource without a
            // leading slash. A null resource then yields the prefix plus "/".
            if (!resource.startsWith("/") && prefix.length() > 0 && prefix.charAt(prefix.length() - 1) != '/')
            {
                prefix.append("/");
            }

            String contentUrl = prefix.append(resource).toString();

            // Only an already absolute resource can reach this, since the prefix is never fully
            // qualified for local paths.
            if (isFullyQualified(contentUrl) && m_useLocalPaths) {
                throw new IllegalStateException("Content url is fully qualified but is expected to be local:"+contentUrl);
            }

            if (contentUrl.startsWith("/") && m_useLocalPaths)
            {
                // remove leading '/'
                contentUrl = contentUrl.substring(1);
            }

            return contentUrl;
        }
    } // end of private class ContentUrlResolver

    private boolean isFullyQualified(String res) {
        return res != null && res.toLowerCase().startsWith("http");
    }

    /**
     * Returns script tags using the provided sources, one per line
     */
    public String getXDomainJavascriptTag(String... sources)
    {
        StringBuilder sb = new StringBuilder();
        for (String src : sources)
        {
            sb.append(getJavascriptTag(false, src));
            sb.append("\n");
        }
        return sb.toString();
    }

    public String getJavascriptTag(boolean useLocalPath, String res)
    {
        // If this app domain is using xdomain, add crossorigin="anonymous"
        return String.format("<script type=\"text/javascript\" src=\"%s\"%s></script>",
                             new ContentUrlResolver(useLocalPath).getContentUrl(res),
                             useLocalPath || !xdomainActive() ? "" : " crossorigin=\"anonymous\"");
    }

    public String getCSSTag(String res, boolean withUrlPrefix, boolean useLocalPath)
    {
        return String.format("<link href=\"%s\" media=\"screen\" rel=\"Stylesheet\" type=\"text/css\" />",
                new ContentUrlResolver(useLocalPath, withUrlPrefix).getContentUrl(res));
    }

    public String getAssetHost()
    {
        // Never returns null, so callers can test emptiness directly.
        return Strings.nullToEmpty(m_assetHost);
    }

    public void setAssetHost(String assetHost)
    {
        m_assetHost = assetHost;
    }

    public String getSslEnabled()
    {
        return m_sslEnabled;
    }

    public void setSslEnabled(String sslEnabled)
    {
        m_sslEnabled = sslEnabled;
    }

    public String getCdnUrlPrefix()
    {
        return m_cdnUrlPrefix;
    }

    public void setCdnUrlPrefix(String cdnUrlPrefix)
    {
        m_cdnUrlPrefix = cdnUrlPrefix;
    }

    /**
     * Checks if the specified static asset file exists in the vizql public directory
     *
     * @param staticAssetPath path to the file
     * @return true if the file exists, false otherwise
     */
    public boolean vizqlStaticAssetExists(String staticAssetPath)
    {
        String fullPathStr = getVizqlStaticAssetFullPath(staticAssetPath);

        if (fullPathStr != null)
        {
            final Path fullPath = Paths.get(fullPathStr);
            // Directories give false; isRegularFile already implies that the path exists.
            return Files.isRegularFile(fullPath) && Files.exists(fullPath);
        }

        // Also false when no public directory is configured.
        return false;
    }

    /**
     * Gets the full path to a file or directory in the vizql public directory
     *
     * @param staticAssetPath path to the file or directory
     * @return full path to the file or directory, or null if no public directory is configured
     */
    public String getVizqlStaticAssetFullPath(String staticAssetPath)
    {
        String vizqlPublicDir = m_app.getString("vizqlserver.public.dir");
        if (vizqlPublicDir != null)
        {
            // The prefix without host and url root holds only the static asset version component
            String staticAssetPrefix = getStaticAssetPrefix(false, false);
            // The prefix comes from getStaticAssetComponent, so files are looked up under the same
            // v_ directory that URLs point at for this build.
            String result = vizqlPublicDir + staticAssetPrefix + "/" + staticAssetPath;
            return result;
        }

        return null;
    }

    /**
     * Gets the paths to the css files used for this application.
     *
     * @param tsConfig the TsConfig object containing configuration properties for the requested assets
     * @param staticAssetsPathInfo debug flags and further asset paths
     * @return a list of paths for css
     */
    public List<String> getCssAssets(TsConfig tsConfig, StaticAssetsPathInfo staticAssetsPathInfo)
    {
        ContentUrlResolver urlResolver = new ContentUrlResolver(tsConfig.useLocalPaths);
        List<String> cssAssets = new ArrayList<>();
        String minifiedSuffix = staticAssetsPathInfo.getIsCssDebug() ? "" : "-min";
        String clientSuffix = tsConfig.getIsMobile() ? "mobile" : "web";
        String debugSuffix = staticAssetsPathInfo.getIsCssDebug() ? ".debug" : "";

        // Nothing is added unless authoring, so the list may be empty. Only codemirror uses the
        // minified suffix; the others get "web" or "mobile" plus ".debug", as in
        // "css/vqldatatabweb.debug.css".
        if (tsConfig.isAuthoring)
        {
            cssAssets.add(urlResolver.getContentUrl(MessageFormat.format("css/codemirror{0}.css", minifiedSuffix)));
            cssAssets.add(urlResolver.getContentUrl(MessageFormat.format("css/vqldatatab{0}{1}.css",
                                                                         clientSuffix,
                                                                         debugSuffix)));
            cssAssets.add(urlResolver.getContentUrl(MessageFormat.format("css/vqlcategoricalbindialog{0}{1}.css",
                                                                         clientSuffix,
                                                                         debugSuffix)));
        }

        return cssAssets;
    }

    /**
     * Gets the paths to the javascript files used for this application.
     *
     * @param tsConfig the TsConfig object containing configuration properties for the requested assets
     * @param staticAssetsPathInfo debug flags and further asset paths
     * @return a list of paths for js
     */
    public List<String> getJsAssets(TsConfig tsConfig, StaticAssetsPathInfo staticAssetsPathInfo)
    {
        List<String> jsAssets = new ArrayList<>();

        ContentUrlResolver urlResolver = new ContentUrlResolver(tsConfig.useLocalPaths);

        // The two suffixes follow different file naming: "codemirror-min.js" but
        // "mscorlib.min.js".
        String minifiedDashSuffix = tsConfig.getIsJsDebug() ? "" : "-min";
        String minifiedDotSuffix = tsConfig.getIsJsDebug() ? "" : ".min";
        String clientSuffix = tsConfig.getIsMobile() ? "mobile" : "web";

        // Entries are appended in a fixed order, and callers receive them in that order. A null
        // path from the path info resolves to the bare prefix plus "/".
        jsAssets.add(urlResolver.getContentUrl(staticAssetsPathInfo.getjQueryDownloadPath()));
        jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/mscorlib{0}.js", minifiedDotSuffix)));
        jsAssets.add(urlResolver.getContentUrl(staticAssetsPathInfo.getJsStringsPath()));
        jsAssets.add(urlResolver.getContentUrl(staticAssetsPathInfo.getLocalizedMessagesPath()));
        jsAssets.add(urlResolver.getContentUrl(staticAssetsPathInfo.getLocalizedFormattersAndParsersPath()));

        if (tsConfig.getIsAuthoring())
        {
            jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/codemirror{0}.js", minifiedDashSuffix)));
        }

        if (tsConfig.getIsJsDebug())
        {
            // In debug builds the IE polyfill is added ahead of every other debug module.
            if (staticAssetsPathInfo.isIE)
            {
                jsAssets.add(urlResolver.getContentUrl("javascripts/polyfill-ie11-es6.js"));
            }

            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlbrowsersupport.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlfiledropresponder.debug.js"));

            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlcore.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqldomain.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlauthoringdomain.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/iscroll.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/shared-widgets.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/eventutils.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/spiffui.debug.js"));
            jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/spiffui{0}.debug.js", clientSuffix)));
            jsAssets.add(urlResolver.getContentUrl("javascripts/tabruntime.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlmoduleinterfaces.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqllegacydojomoduleinterfaces.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlui.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlruntimerendered.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlvizzone.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlvizzonedesktop.debug.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqllegendzone.debug.js"));

            jsAssets.add(urlResolver.getContentUrl("javascripts/require.js"));
            jsAssets.add(urlResolver.getContentUrl("javascripts/vqlruntimeui.debug.js"));

            jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/vqlui{0}.debug.js", clientSuffix)));
            jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/vqlvizzone{0}.debug.js", clientSuffix)));
            jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/vqllegendzone{0}.debug.js", clientSuffix)));

            if (tsConfig.getIsAuthoring())
            {
                jsAssets.add(urlResolver.getContentUrl("javascripts/vqlauthoring.debug.js"));
                jsAssets.add(urlResolver.getContentUrl("javascripts/vqlresizeheadersmodule.debug.js"));
                jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/vqlauthoring{0}.debug.js", clientSuffix)));
            }
        }
        else
        {
            if (staticAssetsPathInfo.isIE)
            {
                jsAssets.add(urlResolver.getContentUrl("javascripts/polyfill-ie11-es6.min.js"));
            }

            jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/vql{0}.js", clientSuffix)));
            jsAssets.add(urlResolver.getContentUrl("javascripts/require.min.js"));

            if (tsConfig.getIsAuthoring())
            {
                jsAssets.add(urlResolver.getContentUrl(MessageFormat.format("javascripts/vqlauthoring{0}.js", clientSuffix)));
            }
        }

        return jsAssets;
    }

    /**
     * A HashMap whose add and reset return the map itself, so calls can be chained.
     */
    public static final class Options<K, V> extends HashMap<K, V> {

        public Options<K, V> add(K key, V value) {
            super.put(key, value);
            return this;
        }

        public Options<K, V> reset() {
            super.clear();
            return this;
        }

        public static <K, V> Options<K, V> getOptions() {
            return new Options<K, V>();
        }
    }

}
