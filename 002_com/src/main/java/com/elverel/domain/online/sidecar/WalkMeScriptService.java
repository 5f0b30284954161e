/*
 * Builds the inline JavaScript that loads a third-party guidance snippet into a page, choosing the
 * snippet ID from app config by site type. getJavaScript checks isEnabled, then resolves the
 * user's site and its online metadata. It picks the trial-site or demo-depot ID and builds the
 * loader script, passing each interpolated value through escapeJavaScriptString.
 */
package com.elverel.domain.online.sidecar;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.online.sitemetadata.IOnlineSiteMetadata;
import com.elverel.domain.online.sitemetadata.IOnlineSiteMetadataService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Returns the rendered WalkMe codesnippet to be embedded in the page.
 * Rules: if the user has a trial site, use CONFIG_KEY_WALKME_ID_FOR_TRIAL_SITES;
 *      = else if the user is on demo depot, use CONFIG_KEY_WALKME_ID_FOR_DEMO_DEPOT;
 *      = else do nothing.
 */
@Component
public class WalkMeScriptService implements ISidecarScriptService {
    /**
     * Config keys that hold the snippet IDs. A key is read only when its case applies, and a
     * missing value then fails the whole call with a RuntimeException.
     */
    private static final String CONFIG_KEY_WALKME_ID_FOR_TRIAL_SITES = "vizportal.WalkMeIdForTrialSites";
    private static final String CONFIG_KEY_WALKME_ID_FOR_DEMO_DEPOT = "vizportal.WalkMeIdForDemoDepot";

    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final IOnlineSiteMetadataService m_onlineSiteMetadataService;

    public WalkMeScriptService(IAppConfig appConfig, ISiteService siteService, IOnlineSiteMetadataService onlineSiteMetadataService) {
        m_appConfig = appConfig;
        m_siteService = siteService;
        m_onlineSiteMetadataService = onlineSiteMetadataService;
    }

    /**
     * Injects WalkMe only on demoserver running in saas.
     */
    public boolean isEnabled() {
        // Both conditions must hold, and a missing saas.enabled property counts as false.
        return m_appConfig.getProperty("saas.enabled", Boolean.class).orElse(false)
                && FeatureFlags.isFeatureFlagSet(m_appConfig, "WalkMeCodeSnippetInjectionOnlyForDemoServer");
    }

    @Override
    public String getJavaScript(Optional<IAuthenticatedUser> optionalUser, String language) {
        // When disabled or with no authenticated user, nothing is injected and the page gets an empty script.
        if (!isEnabled() || !optionalUser.isPresent()) {
            return "";
        }
        IAuthenticatedUser user = optionalUser.get();
        final ISite site = m_siteService.getSite(user);
        final IOnlineSiteMetadata onlineSiteMetadata =
                m_onlineSiteMetadataService.getMetadata(site.getLuid(), site.getUrlNamespace());
        final String walkMeId;
        // Trial is tested first, so a trial site whose namespace is demodepot still gets the trial
        // ID. Null metadata skips straight to the namespace test.
        if (onlineSiteMetadata != null && onlineSiteMetadata.isTrial()) {
            walkMeId = m_appConfig.getProperty(CONFIG_KEY_WALKME_ID_FOR_TRIAL_SITES, String.class).orElseThrow(
                    () -> new RuntimeException("Config key " + CONFIG_KEY_WALKME_ID_FOR_TRIAL_SITES + " is missing"));
        } else if ("demodepot".equals(site.getUrlNamespace())) {
            walkMeId = m_appConfig.getProperty(CONFIG_KEY_WALKME_ID_FOR_DEMO_DEPOT, String.class).orElseThrow(
                    () -> new RuntimeException("Config key " + CONFIG_KEY_WALKME_ID_FOR_DEMO_DEPOT + " is missing"));
        } else {
            // Any other site gets an empty script, the same as when the feature is disabled.
            return "";
        }
        // Only the exact value prod drops the /test path segment, and a missing pod.universe reads
        // as empty and so selects /test. For example, with ID abc outside prod the path ends in
        // abc/test/walkme_abc_https.js.
        String walkMeEnvironment = m_appConfig.getProperty("pod.universe", String.class).orElse("").equals("prod")
                ? "" : "/test";

        String scriptSrc = "https://cdn.walkme.com/users/" + walkMeId + walkMeEnvironment +
                "/walkme_" + walkMeId + "_https.js";
        final String userRole = user.getUser().getSiteRole().getStrIdentifier();
        // The loader adds an async script element before the first script tag in the page and sets
        // window._walkmeConfig with the site LUID, user LUID, site role and language. Each value
        // is escaped so that a quote or backslash in it cannot end its literal early.
        return "(function() {" +
                "    var walkme = document.createElement('script');" +
                "    walkme.type = 'text/javascript';" +
                "    walkme.async = true;" +
                "    walkme.src = '" + escapeJavaScriptString(scriptSrc) + "';" +
                "    var s = document.getElementsByTagName('script')[0];" +
                "    s.parentNode.insertBefore(walkme, s);" +
                "    window._walkmeConfig = {" +
                "        smartLoad: true," +
                "        tableau: {" +
                "            siteLuid: '" + escapeJavaScriptString(site.getLuid()) + "'," +
                "            userLuid: '" + escapeJavaScriptString(user.getUser().getLuid()) + "'," +
                "            userRole: '" + escapeJavaScriptString(userRole) + "',"  +
                "            language: '" + escapeJavaScriptString(language) + "'" +
                "        }" +
                "    };" +
                "})();";
    }

    /**
     * Encodes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJavaScriptString(Object value) {
        // String.valueOf turns a null value into the text null rather than failing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only letters, digits, hyphen, underscore and dot pass through unchanged. Every other
            // UTF-16 unit becomes a backslash-u escape with four lowercase hex digits, so a space
            // (0x20) is written as backslash, u, 0020.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
