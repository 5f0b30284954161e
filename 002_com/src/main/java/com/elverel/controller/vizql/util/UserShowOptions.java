/*
 * Turns a request's URL parameters into a read-only set of viewer display options. parse is the
 * only way to build one. It reads each recognised parameter into a field, and later rules override
 * earlier ones: preview forces embedding, :from_wg then clears it, and embedded-only options are
 * read only if embedding survives. Finally it walks every parameter again to pull out :ff_ session
 * feature flags and re-encode the rest into a query string. s_knownOptions, extended once in the
 * static block, decides which parameters count as recognised and so stay out of that string. The
 * getters expose the fields with no further logic.
 */
package com.elverel.controller.vizql.util;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.core.util.BooleanUtils;
import com.elverel.model.vizql.util.LinkUtils;
import com.elverel.model.vizql.util.VizqlDefaults;
import com.elverel.web.utils.SimpleParams;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The list of options a user can pass in via URL parameters.
 */
@SuppressWarnings("PMD.TooManyFields")
public final class UserShowOptions {

	/**
	 * TRUE is the fallback handed to toBool, so isNo is true only when toBool reads the value
	 * itself as false rather than falling back.
	 */
	protected static boolean isNo(final String option) {
		return !BooleanUtils.toBool(option, Boolean.TRUE);
	}

	/**
	 * The mirror of isNo: FALSE is the fallback, so only a value that toBool reads as true gives
	 * yes.
	 */
	protected static boolean isYes(final String option) {
		return BooleanUtils.toBool(option, Boolean.FALSE);
	}

	/**
	 * Throws IllegalArgumentException for null params, and also when :apiExternalVersion arrives
	 * without :apiInternalVersion; in that case no partly filled instance is returned.
	 */
	public static UserShowOptions parse(final SimpleParams params) {
		if (params == null) {
			throw new IllegalArgumentException("SimpleParams parameter cannot be null");
		}

		final UserShowOptions result = new UserShowOptions();
		// Only the presence of :preview matters, so :preview=false still turns on preview and
		// embedding. Otherwise :embedded takes precedence and :embed is consulted only when
		// :embedded is absent, e.g. :embedded=no with :embed=yes gives not embedded.
		if (params.containsKey(":preview")) {
			// :preview overrides :embedded
			result.m_preview = true;
			result.m_embedded = true;
		} else if (params.containsKey(":embedded")) {
			result.m_embedded = isYes(params.get(":embedded"));
		} else {
			result.m_embedded = isYes(params.get(":embed"));
		}
		// Runs after the embedding choice so it always wins: :preview together with :from_wg
		// yields preview true but embedded false, which also skips getOptionsForEmbedded below.
		if (params.containsKey(":from_wg")) {
			// Serve the full view regardless of the embedding choices,
			// but keep the other parameters.
			result.m_embedded = false;
			result.m_fromWg = true;
		}

		// The presence of :apiExternalVersion alone marks the request as embedding v3; both
		// version strings are stored as given, without any parsing.
		if (params.containsKey(":apiExternalVersion")) {
			result.m_embeddingV3 = true;
			result.m_apiExternalVersion = params.get(":apiExternalVersion");

			if (params.containsKey(":apiInternalVersion")) {
				result.m_apiInternalVersion = params.get(":apiInternalVersion");
			} else {
				throw new IllegalArgumentException("Missing Internal API Version For External API Version");
			}
		}

		if (isYes(params.get(":isGuestRedirectFromVizportal"))) {
			result.m_isGuestRedirectFromVizportal = true;
		}

		// disableTabsSpecified records that :tabs appeared at all, so callers can tell an explicit
		// :tabs=yes from the default; only a value read as no sets disableTabs.
		if (params.containsKey(":tabs")) {
			result.m_disableTabsSpecified = true;
			if (isNo(params.get(":tabs"))) {
				result.m_disableTabs = true;
			}
		}

		// The same pattern covers :showAppBanner, :showAskData, :alerts, :dataDetails,
		// :customViews and :subscriptions: the field changes only if the key is present, and the
		// TRUE fallback keeps the feature on unless the value reads as false.
		if (params.containsKey(":showAppBanner")) {
			final String s = params.get(":showAppBanner");
			result.m_showAppBanner = BooleanUtils.toBool(s, Boolean.TRUE);
		}

		if (params.containsKey(":showAskData")) {
			final String s = params.get(":showAskData");
			result.m_showAskData = BooleanUtils.toBool(s, Boolean.TRUE);
		}

		// A presence flag: any value, even false, turns shared sessions off.
		if (params.containsKey(":disable_shared_sessions")) {
			result.m_disableSharedSessions = true;
		}

		// Presence here means get returned a non-null value, tracked apart from whether that value
		// reads as yes, so callers can tell an explicit no from no parameter.
		result.m_showShareOptionsPresent = params.get(":showShareOptions") != null;
		if (isYes(params.get(":showShareOptions"))) {
			result.m_showShareOptions = true;
		}

		if (params.containsKey(":alerts")) {
			final String s = params.get(":alerts");
			result.m_alerts = BooleanUtils.toBool(s, Boolean.TRUE);
		}

		if (params.containsKey(":dataDetails")) {
			final String s = params.get(":dataDetails");
			result.m_dataDetails = BooleanUtils.toBool(s, Boolean.TRUE);
		}

		if (params.containsKey(":customViews")) {
			final String s = params.get(":customViews");
			result.m_customViews = BooleanUtils.toBool(s, Boolean.TRUE);
		}

		if (params.containsKey(":subscriptions")) {
			final String s = params.get(":subscriptions");
			result.m_subscriptions = BooleanUtils.toBool(s, Boolean.TRUE);
		}

		// hover or h, in any case, shows the toolbar in hover mode, and other values go through
		// toBool with a TRUE fallback. forceToolbarTop is checked independently by substring, so a
		// value such as top or TOP forces the top position whatever the toolbar result, while
		// hover never does.
		if (params.containsKey(":toolbar")) {
			result.m_toolbarSpecified = true;
			final String s = params.get(":toolbar");
			if ("hover".equalsIgnoreCase(s)
					|| "h".equalsIgnoreCase(s)) {
				result.m_toolbar = true;
				result.m_toolbarHover = true;
			} else {
				result.m_toolbar = BooleanUtils.toBool(s, Boolean.TRUE);
			}
			result.m_forceToolbarTop = Strings.nullToEmpty(s).toLowerCase().contains("top");
		}

		// Both refresh flags depend only on key presence; their values are ignored.
		result.m_refresh = params.containsKey(":refresh");
		result.m_refreshUnmodified = params.containsKey(":refreshunmodified");

		// Stored lower-cased; a present key with a null value becomes the empty string, the same
		// as the field's default.
		if (params.containsKey(":revert")) {
			final String t = params.get(":revert");
			result.m_revertType = Strings.nullToEmpty(t).toLowerCase();
		}

		// These options are only for embedded views
		if (result.m_embedded) {
			getOptionsForEmbedded(result, params);
		}

		// Each read passes the field's current value back as the fallback, so a missing parameter
		// leaves the default in place. filterTileSize and loadOrderID stay -1, and highDpi,
		// pixelRatio and formatDataValueLocally stay null, so callers can tell not-given from
		// false.
		result.m_urlPrefix = params.getString(":prefix", result.m_urlPrefix);
		result.m_isIpadApp = BooleanUtils.toBool(params.get("app"), result.m_isIpadApp);
		result.m_syncSession = params.getString(":sync_session", result.m_syncSession);
		result.m_filterTileSize = params.getInteger("filterTileSize", result.m_filterTileSize);
		result.m_highDpi = BooleanUtils.toBool(params.get(":highdpi"), result.m_highDpi);
		result.m_pixelRatio = params.getFloat(":pixelratio", result.m_pixelRatio);
		result.m_formatDataValueLocally = BooleanUtils.toBool(params.get("formatDataValueLocally"),
		    result.m_formatDataValueLocally);
		result.m_loadOrderID = params.getInteger(":loadOrderID", result.m_loadOrderID);

		result.m_apiID = params.getString(":apiID", result.m_apiID);

		result.m_reloadOnCustomViewSave = BooleanUtils.toBool(params.get(":reloadOnCustomViewSave"),
			result.m_reloadOnCustomViewSave);

		if (params.containsKey(":device")) {
			result.m_deviceType = params.getString(":device", "");
		}

		if (isYes(params.get(":record_performance"))) {
			result.m_recordPerformance = true;
		}

		// Collect the remaining parameters from the URL in a separate string
		final StringBuilder sb = new StringBuilder();
		// This second pass covers every parameter. Known options are skipped, :ff_ keys become
		// session feature flags, and everything else is URL-encoded back into key=value pairs
		// joined by &. For example :tabs=no, :ff_foo=true and x=1 give a flag foo and
		// unknownParams x=1. A null value still writes key= with nothing after it. With no unknown
		// parameters the result is the empty string, never null.
		for (final Map.Entry<String, String> e : params.entrySet()) {
			if (s_knownOptions.contains(e.getKey())) {
				continue;
			}

			// Snag any session feature flags and handle separately
			if (e.getKey().startsWith(":ff_")) {
				// replace removes every occurrence of :ff_, not only the prefix, before the rest
				// is used as the flag name.
				String key = e.getKey().replace(":ff_", "");
				result.m_sessionFeatureFlags.put(key,
                        BooleanUtils.toBool(e.getValue()));
			} else {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(LinkUtils.urlEncodeQueryParam(e.getKey()));
				sb.append("=");
                if (e.getValue() != null) {
                    sb.append(LinkUtils.urlEncodeQueryParam(e.getValue()));
                }
			}
		}

		result.m_unknownParams = sb.toString();
		return result;
	}

	/**
	 * Each read uses the field's current value as fallback, so absent parameters leave the
	 * defaults: spinner, overlay, share and animation on; static image, view count and popup
	 * suppression off; linkTarget null.
	 */
	private static void getOptionsForEmbedded(final UserShowOptions result, final SimpleParams params) {
		// Display a static image
		result.m_displayStaticImage = BooleanUtils.toBool(params.get(":display_static_image"),
		    result.m_displayStaticImage);
		result.m_linkTarget = params.getString(":linktarget", result.m_linkTarget);

		// Show spinner
		result.m_displaySpinner = BooleanUtils.toBool(params.get(":display_spinner"), result.m_displaySpinner);
		// Display overlay
		result.m_displayOverlay = BooleanUtils.toBool(params.get(":display_overlay"), result.m_displayOverlay);
		// Show share
		result.m_displayShare = BooleanUtils.toBool(params.get(":display_share"), result.m_displayShare);
		// Show the view count
		result.m_displayViewCount = BooleanUtils.toBool(params.get(":display_count"), result.m_displayViewCount);
		// animate the transition if the view's being reloaded
		result.m_animateTransition = BooleanUtils.toBool(params.get(":animate_transition"),
		    result.m_animateTransition);
		// disable popups for URL actions
		result.m_disableUrlActionsPopups = BooleanUtils.toBool(params.get(":disableUrlActionsPopups"),
		    result.m_disableUrlActionsPopups);
	}

	//urldecoded options the user has supplied
	private boolean m_animateTransition = true;
	private String m_apiID = "";
	private boolean m_checkpoint = false;
	private String m_deviceType = "";
    private boolean m_disableSharedSessions = false;
	private boolean m_disableTabs = false;
	private boolean m_disableTabsSpecified = false;
	private boolean m_displayOverlay = true;
	private boolean m_displayShare = true;
	private boolean m_displaySpinner = true;
	private boolean m_displayStaticImage = false;
	private boolean m_displayViewCount = false;
	private boolean m_disableUrlActionsPopups = false;
	private boolean m_embedded = false;
	private int m_filterTileSize = -1;
	private boolean m_forceToolbarTop = false;
	private Boolean m_formatDataValueLocally = null;
	private boolean m_fromWg = false;
	private Boolean m_highDpi = null;
	private boolean m_isIpadApp = false;
	private boolean m_isGuestRedirectFromVizportal = false;
	private String m_linkTarget = null;
	private int m_loadOrderID = -1;
	private Float m_pixelRatio = null;
	private boolean m_preview = false;
	private boolean m_recordPerformance = false;
	private boolean m_reloadOnCustomViewSave = false;
	private boolean m_refresh = false;
	private boolean m_refreshUnmodified = false;
	private String m_revertType = "";
	/**
	 * Filled only by the :ff_ branch of parse and handed out only through an unmodifiable view.
	 */
	private Map<String, Boolean> m_sessionFeatureFlags = Maps.newHashMap();
	private boolean m_showAppBanner = true;
	private boolean m_showShareOptions = false;
    private boolean m_showShareOptionsPresent = false;
    private boolean m_showAskData = true;
	private String m_syncSession = null;
	private boolean m_dataDetails = true;
	private boolean m_alerts = true;
    private boolean m_customViews = true;
	private boolean m_subscriptions = true;
	private boolean m_toolbar = true;
	private boolean m_toolbarHover = false;
	private boolean m_toolbarSpecified = false;
	/**
	 * parse always assigns the built string here, so it is non-null on any returned instance.
	 */
	private String m_unknownParams = null;
	private String m_urlPrefix = null;
	private boolean m_useNewQuickFilters = false;
	private boolean m_embeddingV3 = false;
	private String m_apiInternalVersion = null;
	private String m_apiExternalVersion = null;

	/**
	 * Matching is exact and case-sensitive, so :Tabs is not recognised and would be copied into
	 * unknownParams. :ff_ keys need no entry because the unknown-parameter pass diverts them
	 * before encoding.
	 */
	protected static Set<String> s_knownOptions = Sets.newHashSet(
	    // These are options we "understand"; we don't write
	    // the value out in the unknownParams
		":apiID",
		":bootstrapWhenNotified",
		":embedded",
		":watermark",
		":customViews",
		":watermark_margin",
		":cv",
		":delay",
		":device",
		":display_count",
		":export_format",
		":increment_view_count",
		":guid",
		":highdpi",
		":linktarget",
		":overlay",
		":pixelratio",
		":prefix",
		":preview",
		":reloadOnCustomViewSave",
		":session_feature_flags",
		"app",
		":sync_session",
		":dimensions",
	    ":size",
	    ":refresh",
	    ":refreshunmodified",
	    ":render",
	    ":revert",
	    ":embed",
	    ":comments",
	    ":alerts",
	    ":dataDetails",
	    ":subscriptions",
	    ":toolbar",
	    ":tooltip",
	    ":linktarget",
		":tabs",
	    ":animate_transition",
	    ":display_static_image",
	    ":display_spinner",
	    ":display_overlay",
	    ":display_share",
	    ":disable_shared_sessions",
	    ":disableUrlActionsPopups",
	    ":loadOrderID",
		":jsdebug",
		":app",
		"mobile",
		":mobile",
		":deepLinkingDisabled",
		":debug",
		":cssdebug",
		":pseudo",
		":authSheet",
		":retry",
		":showShareOptions",
		":openAuthoringInTopWindow",
        ":browserBackButtonUndo",
		":commentingEnabled",
		":commentingMentions",
		":useGuest",
		":isGuestRedirectFromVizportal",
		":record_performance",
		":iid",
		":offlinemode",
		":showAppBanner",
        ":editDataAlert",
		":isVizPortal",
    ":jsonOnly",
		":loadNewestRevision",
		":localPaths",
		":ignore_sticky_session",
		":recover_old_session_id",
		":recover_session_state_tickets",

		":language",

		"renderMapsClientSide",

		":origin",
		":graphQLDatabaseId",
		":graphQLTableId",
		":devicepreviewmode",
		":allowDeferredBootstrap",
		":showAskData",
		":openid_login_hint",
		":openid_hd",
		":apiInternalVersion",
		":apiExternalVersion"
	);

	/**
	 * Equals the value the toolbar field holds before any parameter is read.
	 */
	public static final boolean TOOLBAR_DEFAULT = true;

	static {
		// Must stay below the s_knownOptions declaration: static initialisers run in text order,
		// so moving this block above it would call addAll on a null set.
		s_knownOptions.addAll(VizqlDefaults.DEFAULT_KNOWN_OPTIONS_SHARE_IGNORE);
	}

	/**
	 * Private so that instances come only from parse.
	 */
	private UserShowOptions() {

	}

	public String getApiID() {
		return this.m_apiID;
	}


	public String getDeviceType() {
        return m_deviceType;
    }

	public int getFilterTileSize() {
		return this.m_filterTileSize;
	}

	public Boolean getFormatDataValueLocally() {
		return this.m_formatDataValueLocally;
	}

	/**
	 * Boxes the primitive field, so the result is never null, unlike getHighDpi and
	 * getFormatDataValueLocally.
	 */
	public Boolean getReloadOnCustomViewSave() {
		return this.m_reloadOnCustomViewSave;
	}

	public Boolean getHighDpi() {
		return this.m_highDpi;
	}

	public String getLinkTarget() {
		return this.m_linkTarget;
	}

	public int getLoadOrderID() {
		return this.m_loadOrderID;
	}

	public Float getPixelRatio() {
		return this.m_pixelRatio;
	}

	public String getRevertType() {
		return this.m_revertType;
	}

	/**
	 * A read-only view over the live map; callers cannot add or change flags through it.
	 */
	public Map<String, Boolean> getSessionFeatureFlags() {
		return Collections.unmodifiableMap(this.m_sessionFeatureFlags);
	}

	public String getSyncSession() {
		return this.m_syncSession;
	}

	/**
	 * Already URL-encoded, with no leading ? or & in front of the first pair.
	 */
	public String getUnknownParams() {
		return this.m_unknownParams;
	}

	public String getUrlPrefix() {
		return this.m_urlPrefix;
	}

	public String getApiInternalVersion() { return this.m_apiInternalVersion; }

	public String getApiExternalVersion() { return this.m_apiExternalVersion; }

	public boolean isAnimateTransition() {
		return this.m_animateTransition;
	}

	public boolean isCheckpoint() {
		return this.m_checkpoint;
	}

	public boolean isDisableSharedSessions() {
		return this.m_disableSharedSessions;
	}

	public boolean isDisableTabs() {
		return this.m_disableTabs;
	}

	public boolean isDisableTabsSpecified() {
		return this.m_disableTabsSpecified;
	}

	public boolean isDisplayOverlay() {
		return this.m_displayOverlay;
	}

	public boolean isDisplayShare() {
		return this.m_displayShare;
	}

	public boolean isDisplaySpinner() {
		return this.m_displaySpinner;
	}

	public boolean isDisplayStaticImage() {
		return this.m_displayStaticImage;
	}

	public boolean isDisplayViewCount() {
		return this.m_displayViewCount;
	}

	public boolean isDisableUrlActionsPopups() {
    return m_disableUrlActionsPopups;
  }

	public boolean isEmbedded() {
		return this.m_embedded;
	}

	/**
	 * True exactly when parse saw :apiExternalVersion, which also means :apiInternalVersion was
	 * present.
	 */
	public boolean isEmbeddingV3() {
		return this.m_embeddingV3;
	}

	public boolean isForceToolbarTop() {
		return this.m_forceToolbarTop;
	}

	public boolean isFromWg() {
		return this.m_fromWg;
	}

	public boolean isGuestRedirectFromVizportal() {
		return this.m_isGuestRedirectFromVizportal;
	}

	public boolean isIpadApp() {
		return this.m_isIpadApp;
	}

	public boolean isPreview() {
		return this.m_preview;
	}

	public boolean isRefresh() {
		return this.m_refresh;
	}

	public boolean isRefreshUnmodified() {
	    return this.m_refreshUnmodified;
	}

	public boolean isShowShareOptions() {
		return this.m_showShareOptions;
	}

	public boolean isShowShareOptionsPresent() {
        return m_showShareOptionsPresent;
    }

	public boolean isDataDetails() {
		return this.m_dataDetails;
	}

	public boolean isAlerts() {
		return this.m_alerts;
	}

	public boolean isCustomViews() {
        return m_customViews;
    }

	public boolean isSubscriptions() {
		return this.m_subscriptions;
	}

	public boolean isToolbar() {
		return this.m_toolbar;
	}

	public boolean isToolbarHover() {
		return this.m_toolbarHover;
	}

	public boolean isToolbarSpecified() {
		return this.m_toolbarSpecified;
	}

	public boolean isUseNewQuickFilters() {
		return this.m_useNewQuickFilters;
	}

	public boolean isRecordPerformance() {
		return m_recordPerformance;
	}

	public boolean showAppBanner() {
	    return m_showAppBanner;
	}

  public boolean showAskData() {
    return m_showAskData;
  }
}
