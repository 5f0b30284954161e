package com.elverel.domain.content.util;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import org.apache.commons.lang.SystemUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Builds the URL used to open the help page based on the host version and user's language.
 *
 */
@Service
public class HelpUrlBuilder
{
    private final static String HELP_LINK_PREFIX = "help_link_prefix";
    private final static String PRODUCT_EDITION_ONLINE = "online";
    private final static String PLATFORM_PARAM = "platform";
    private final static String PRODUCT_EDITION_SERVER = "server";
    private final static String LANG_PARAM = "lang";
    private final static String VERSION_PARAM = "version";
    private final static String EDITION_PARAM = "edition";
    private final static String PRODUCT_VERSION_CURRENT = "current";

    private INativeApiManager m_nativeApiManager;
    private IAppConfig m_app;
    private IUserService m_userService;

    @Autowired
    public HelpUrlBuilder(INativeApiManager nativeApiManager, IAppConfig app, IUserService userService)
    {
        m_nativeApiManager = nativeApiManager;
        m_app = app;
        m_userService = userService;
    }

    /**
     * Get the help url based on the Tableau edition, version of the server, and the user's language
     *
     * @param authUser       Authenticated user
     * @param userCreatorId  Id of the user we're pulling the locale from.
     * @param helpUrlSuffix  Suffix of the help page desired.
     *                       For example, 'help.htm?v=10.1&l=en-us' passes in 'help.htm'
     * @return The URL of the help page specified by the parameter
     */
    public String createHelpUrl(IAuthenticatedUser authUser, int userCreatorId, String helpUrlSuffix)
    {
        String edition = m_app.getBool("saas.enabled").booleanValue() ? PRODUCT_EDITION_ONLINE : PRODUCT_EDITION_SERVER;
        String version = getProductExternalVersion(m_nativeApiManager);
        String locale  = getLocaleParam(authUser, m_userService, userCreatorId);
        String platform = getPlatformName();
        String urlParams = buildHelpLinkParams(edition, version, locale, platform);
        // The locale appears twice, as a path segment and as the lang parameter. urlParams starts
        // with '?', e.g.
        // <prefix>/en-us/help.htm?edition=server&version=10.5&lang=en-us&platform=linux.
        return m_app.getString(HELP_LINK_PREFIX) + '/' + locale + '/' + helpUrlSuffix + urlParams;
    }

    /**
     * Returns a new String containing the result of
     * building the help link query params with all necessary parameters using the given edition,
     * version, locale and platform parameters
     */
    private static String buildHelpLinkParams(String edition, String version, String locale,
        String platform)
    {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.newInstance()
                .queryParam(EDITION_PARAM, edition)
                .queryParam(VERSION_PARAM, version)
                .queryParam(LANG_PARAM, locale);
        // getPlatformName returns an empty string on systems other than Windows and Linux. In that
        // case the platform parameter is left out.
        if (!Strings.isNullOrEmpty(platform))
        {
            uriBuilder.queryParam(PLATFORM_PARAM, platform);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Returns the user's locale that is hard-coded onto the URL
     *
     * @param creatorId   The id of the user whose locale we're getting.
     */
    public static String getLocaleParam(IAuthenticatedUser authUser, IUserService userService, int creatorId)
    {
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> userService.getUserForId(authUser, creatorId));
        String locale = userService.getLocaleForSystemUser(user.getSystemUser().getSystemUserId());
        // The help path uses a lowercase, hyphenated locale, e.g. en_US becomes en-us.
        locale = locale.replace('_', '-').toLowerCase();
        return locale;
    }

    /**
     * Returns the Tableau version formatted for a help link
     * For example, 10.5.3 outputs "10.5"
     */
    public static String getProductExternalVersion(INativeApiManager nativeApiManager)
    {
        String externalVersion = nativeApiManager.getNativeApiVersion().getExternalVersion();
        // split takes a regex, so the dot must be escaped. Example: 10.5.3 gives 10.5, while a
        // version with no dot, such as 10, gives "current".
        String[] versionComponents = externalVersion.split("\\.");
        if (versionComponents.length < 2)
        {
            return PRODUCT_VERSION_CURRENT;
        }
        return versionComponents[0] + "." + versionComponents[1];
    }

    public static String getPlatformName()
    {
        // Any other OS yields an empty string, which removes the platform parameter from the help
        // URL.
        return SystemUtils.IS_OS_WINDOWS ? "windows" :
            SystemUtils.IS_OS_LINUX ? "linux" : "";
    }
}
