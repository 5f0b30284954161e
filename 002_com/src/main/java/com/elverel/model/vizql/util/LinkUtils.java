/*
 * Builds server paths and absolute links for views, workbooks, thumbnails, static images, share
 * links and downloads. Most absolute links take host and port from the current request through
 * State, and the scheme from getRequestProtocol, which prefers a forwarded protocol header, then
 * the recorded request protocol, then the ssl.enabled setting. App configuration supplies public
 * mode, gateway prefix and static image settings. A feature flag decides whether custom view paths
 * use ids or the creator's user name. Query parameters for share links are encoded by
 * urlEncodeQueryParam.
 */
package com.elverel.model.vizql.util;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.EncodingUtils;

import java.net.URL;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriUtils;

@Component
public final class LinkUtils {
    private final IAppConfig m_app;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    public LinkUtils(IAppConfig app,
                     IAuthenticationConfigurationService authenticationConfigService,
                     IUserService userService,
                     IAuthorizationService authorizationService,
                     IFeatureFlagService featureFlagService) {
        m_app = app;
        m_authenticationConfigService = authenticationConfigService;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_featureFlagService = featureFlagService;
    }

	/**
	 * Returns the repository url and sheet id, plus two custom view segments when cv is given; for
	 * example repository url "Sales" and sheet "Overview" give "Sales/Overview". An empty sheet id
	 * gives "" no matter what else is passed.
	 */
	public String getServerPath(Workbook w, View v, ICustomizedView cv) {
		if (StringUtils.isEmpty(v.getSheetId())) {
			return "";
		}

		StringBuilder sb = new StringBuilder(w.getRepositoryUrl()).append('/').append(v.getSheetId());

		if (cv != null) {
			// With the flag on, the custom view is addressed by its luid and url id, so no user
			// lookup is needed.
			if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
				sb.append("/").append(cv.getLuid());
				sb.append("/").append(cv.getUrlId());
			} else {
				// The creator is looked up as the service process user of the workbook's site; if
				// no user comes back, both custom view segments are left out and only the base
				// path is returned.
				IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
						m_userService.getUserForId(
								m_authorizationService.getAuthenticatedServiceProcessUser(w.getSiteId()),
								cv.getCreatorId()));
				if (owner != null) {
					// Active Directory setups use the qualified user name, others the plain name.
					String ownerName = m_authenticationConfigService.isActiveDirectoryAuth() ?
							owner.getSystemUser().getQualifiedName() : owner.getSystemUser().getName();
					// The name is URL-encoded but "%40" is turned back into "@", so an
					// address-like name keeps a readable "@" in the path.
					sb.append("/").append(EncodingUtils.urlEncode(ownerName).replace("%40", "@"));
					sb.append("/").append(cv.getUrlId());
				}
			}
		}

		return sb.toString();
	}

    /**
     * Returns a full URL for the default host this server is running on
     *
     * @param path -- required path
     * @param requiredForLogin -- if true, then https is used when the current request came in over https
     * @return the absolute URL for the path on the current request host
     */
    public String getFullUrlForThisHost(String path, boolean requiredForLogin) throws Exception {
        // https is chosen when ssl.enabled is set, or when the link is needed for login and the
        // forwarded header or the request itself used https.
        boolean protocolDefaultHttps = false;
        // config val overrides all others
        if (m_app.getBool("ssl.enabled")) {
            protocolDefaultHttps = true;
        }

        // if the url requires an access control, and if the injected header or request indicates that the protocol
        // used was https, then make the returned url https as well
        if (!protocolDefaultHttps && requiredForLogin &&
                ("https".equalsIgnoreCase(State.getProtoHeader()) || "https".equalsIgnoreCase(State.getRequestProtocol()))) {
            protocolDefaultHttps = true;
        }

        String host = State.getRequestHost();
        int port = StringUtils.isEmpty(State.getRequestPort()) ? -1 : Integer.parseInt(State.getRequestPort());
        // The path is resolved against the request host and port, so a relative path like
        // "/a?x=1#top" on host h port 8080 gives path "/a", query "x=1" and ref "top". An empty
        // request port becomes -1, meaning no explicit port.
        URL urlRef = new URL("http", host, port, "/");
        URL urlPath = new URL(urlRef, path);

        // Query and fragment are put back by hand because the result is rebuilt from a file part
        // rather than copied from urlPath.
        String filePart = urlPath.getPath();
        if (urlPath.getQuery() != null) {
            filePart = filePart + "?" + urlPath.getQuery();
        }
        if (urlPath.getRef() != null) {
            filePart = filePart + "#" + urlPath.getRef();
        }

        // The host always comes from the request, even when path is absolute; only its scheme and
        // port are kept, and an https path forces https.
        String returnProtocol = (protocolDefaultHttps || "https".equalsIgnoreCase(urlPath.getProtocol())) ? "https" : "http";
        URL returnUrl;
        // A port of -1 means neither the path nor the request named one, so the scheme's default
        // port is implied.
        if (urlPath.getPort() == -1) {
            // use the default port
            returnUrl = new URL(returnProtocol, urlRef.getHost(), filePart);
        } else {
            // don't use the default port
            returnUrl = new URL(returnProtocol, urlRef.getHost(), urlPath.getPort(), filePart);
        }

        return returnUrl.toString();
    }

    /**
     * Returns the current protocol (e.g. http/https) of the session.
     * @return URL protocol for session, including "://". If State does not have a request protocol,
     * then use property settings to determine protocol
     */
    public String getRequestProtocol() {
        // A forwarded protocol header of https wins over everything else; State's own protocol is
        // read only once State is initialized.
        if ("https".equalsIgnoreCase(State.getProtoHeader())) {
            return "https://";
        }
        else if (State.isInitialized() && State.getRequestProtocol() != null) {
            return State.getRequestProtocol() + "://";
        }
        else {
            return m_app.getBool("ssl.enabled") ?
                    "https://" : "http://";
        }
    }

    /**
     * @param repoUrl The repository url of the view
     * @return a url that points to the thumbnail handler.
     */
    public String getLinkForBaseViewThumbnail(String repoUrl) {
        String host = State.getRequestHost();
        String protocol = getRequestProtocol();
        String port = State.getRequestPort();
        // A non-empty request port is prefixed with ":"; an empty one leaves the host bare.
        port = port.isEmpty() ? "" : ":" + port;

        return String.format("%s%s%s/thumb/views/%s", protocol, host, port, repoUrl);
    }

	public String getLinkForStaticImage(View v, Workbook w, SharedView sv)
	{
		boolean configuredForStaticImage = shouldGeneratedStaticImages();
		// Returns "" unless a view and workbook are given and either local saving or blob storage
		// upload of static images is enabled.
		if (v != null && w != null && configuredForStaticImage) {
			String root = m_app.getString("wgserver.staticimages.url.root");
			String host = m_app.getString("wgserver.staticimages.url.host");

			String port = m_app.getString("wgserver.staticimages.url.port");
			// A missing port, or one listed in VizqlDefaults.DEFAULT_PORTS, is left out of the
			// host part.
			port = Strings.isNullOrEmpty(port) || VizqlDefaults.DEFAULT_PORTS.contains(port) ? "" : ":" + port;

            String protocol = getRequestProtocol();
			String prefix = String.format("%s%s%s%s", protocol, host, port, root);

			String repoUrl = w.getRepositoryUrl();
			repoUrl = repoUrl != null ? repoUrl : "";
			// The first two characters of the repository url form a bucket directory; Math.min
			// keeps substring in range for a one-character or empty url.
			int repoUrlSubLength = Math.min(repoUrl.length(), 2);

			// A shared view is located by its guid instead: guid "ab12cd" gives
			// "ab/ab12cd/1_rss.png", while repository url "Sales" gives "Sa/Sales/<sheet
			// id>/1_rss.png".
			String imagePath = sv != null ? String.format("%s/%s/1_rss.png", sv.getGuid().substring(0, 2), sv.getGuid())
										 : String.format("%s/%s/%s/1_rss.png", repoUrl.substring(0, repoUrlSubLength), repoUrl, v.getSheetId());

			return String.format("%s%s", prefix, imagePath);
		}
		return "";
	}

	public String getLinkForShare(String serverPath) {

		// Without a request host no absolute link can be built, so an empty string is returned.
		if (State.getRequestHost() == null) {
			return "";
		}

		String base = String.format("%s/views/%s", SessionSite.getSiteNamespaceUrl(), serverPath);

		Map<String, String> params = Maps.newHashMap();
		params.put(":embed", "yes");
		// Request parameters are copied after ":embed", so a request value for ":embed" replaces
		// "yes".
		params.putAll(State.getRequestParams());

        // In public mode, drop the display options from the share link
		if (m_app.getBool("public.enabled")) {
			params.remove(":animate_transition");
			params.remove(":display_static_image");
			params.remove(":display_spinner");
			params.remove(":display_overlay");
		}
		// Options that are never carried into a share link
		for (String s : VizqlDefaults.DEFAULT_KNOWN_OPTIONS_SHARE_IGNORE) {
			params.remove(s);
		}


		// HashMap order is not fixed, so parameter order in the link can differ between calls; the
		// first parameter gets "?" and the rest "&", and an empty map adds no query string.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> e : params.entrySet()) {

			if (!first) {
				sb.append("&");
			}
			else {
				sb.append("?");
			}
			sb.append(String.format("%s=%s", urlEncodeQueryParam(e.getKey()), urlEncodeQueryParam(e.getValue())));

			first = false;
		}

        String port = State.getRequestPort();
        port = port.isEmpty() ? "" : ":" + port;
        String protocol = getRequestProtocol();

		return String.format("%s%s%s%s%s", protocol, State.getRequestHost(), port, base, sb.toString());
	}

	private boolean shouldGeneratedStaticImages(){
		return m_app.getBool("wgserver.staticimages.save")
				|| m_app.getBool("staticimages.blobstorage_upload");
	}

	public static String urlEncodeQueryParam(String queryParam)
	{
		try
		{
			// UriUtils.encodeQueryParam leaves '+' as is; encode it so that it is not
			// read back as a space.
			String encodedParam = UriUtils.encodeQueryParam(queryParam, "UTF-8");
			// For example "a+b" comes back as "a%2Bb".
			return encodedParam.replace("+","%2B");
		} catch (Exception ex) {
			// Encoding failures are rethrown unchecked, so callers building links do not need to
			// handle a checked exception.
			throw new TableauRuntimeException("Unable to URL encode queryParam '" + queryParam + "'", new ServerStatusInfo(new TableauErrorCode(1903975772), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
		}
	}

	public String getLinkForDownload(final Workbook w) {

		String protocol = getRequestProtocol();
		String id = EncodingUtils.urlEncode(w.getRepositoryUrl());
		String host = State.getRequestHost();

		// A non-empty gateway prefix gets a trailing slash and is placed after the site namespace
		// url, then a leading slash is ensured; for example prefix "gw" and site url "/site/x"
		// give "/site/x/gw/", and neither gives "/".
		String prefix = m_app.getString("gateway.prefix");
		prefix = prefix != null && !prefix.isEmpty() ? prefix + "/" : "";

		String url = SessionSite.getSiteNamespaceUrl();
		if (!Strings.isNullOrEmpty(url)) {
			prefix = String.format("%s/%s", url, prefix);
		}
		if (!prefix.startsWith("/")) {
			prefix = "/" + prefix;
		}
		String port = State.getRequestPort();
		port = port.isEmpty() ? "" : ":" + port;

		return String.format("%s%s%s%sworkbooks/%s.twb", protocol, host, port, prefix, id);
	}

	/*
	* Provides a URL to the given workbook in the current site
	 */
	public String getLinkToWorkbook(Workbook w) {

		// Does not apply in public mode
		if (m_app.getBool("public.enabled")) {
			return "";
		}

		String protocol = getRequestProtocol();
		String host = State.getRequestHost();

		String port = State.getRequestPort();
		if (!port.isEmpty()) {
			port = ":" + port;
		}

		String siteName = SessionSite.getSiteNamespace();
		String prefix = Strings.nullToEmpty(m_app.getString("gateway.prefix"));
		// A site name wraps the gateway prefix as "/site/<name>/<prefix>"; without a site the
		// prefix only gets a leading slash.
		if (!Strings.isNullOrEmpty(siteName)) {
			// Subsite has: /site/<site name>/<gateway prefix>
			prefix = String.format("/site/%s/%s", siteName, prefix);
		} else if (!prefix.startsWith("/")) {
			prefix = "/" + prefix;
		}

		// A trailing slash is ensured so "workbooks" is always its own segment; prefix "gw" with
		// no site becomes "/gw/".
		if (!prefix.endsWith("/")) {
			prefix = prefix + "/";
		}

		return String.format("%s%s%s/#%sworkbooks/%d/views", protocol, host, port, prefix, w.getId());
	}
}
