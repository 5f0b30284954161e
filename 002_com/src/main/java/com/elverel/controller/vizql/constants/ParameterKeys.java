package com.elverel.controller.vizql.constants;

/**
 * Constants for request parameter keys in VizQL, VDS, and JavaScript.
 */
public class ParameterKeys {
  /**
   * Every constant here is a compile-time constant, so Java copies its value into each class that
   * reads it. After changing a value, recompile those classes too, or they keep the old text. This
   * one holds the text "1" rather than a parameter name.
   */
  public static final String ONE = "1";
  /**
   * Controls display of custom notifications for a worksheet or dashboard.
   */
  public static final String ALERTS = ":alerts";

  /** Used for communication with VQL. Includes an 'alias' on the field. */
  public static final String ALIAS = "alias";

  /**
   * Controls whether parameters and/or view-state are allowed to delay
   * initialization to improve response time.
   */
  public static final String ALLOW_DEFERRED_BOOTSTRAP =
      ":allowDeferredBootstrap";

  /**
   * The value has no leading colon, unlike most of the option keys around it.
   */
  public static final String ALLOW_AUTOGEN_WORKSHEET_PHONE_LAYOUTS =
      "allowAutogenWorksheetPhoneLayouts";

  /**
   * API ID of the view, passed through to the renderer as an opaque string.
   */
  public static final String API_ID = ":apiID";

  /**
   * Used to disable toolbar, menus, and other optional UI elements.
   */
  public static final String APP = ":app";

  /**
   * Disposition flag on response, used to force the browser to download and
   * save the file instead of viewing it.
   */
  public static final String ATTACHMENT = "attachment";

  /**
   * Indicates the caller is the iPad app.
   */
  public static final String IS_IPAD_APP = "app";

  /**
   * Written with an underscore (":animate_transition"), unlike the camel-case
   * IS_MARK_ANIMATION_ENABLED ("isMarkAnimationEnabled").
   */
  public static final String ANIMATE_TRANSITION = ":animate_transition";

  public static final String ASCENDING = "ascending";
  /** Authentication mode. */
  public static final String AUTHENTICATION = "authentication";

  public static final String ATTRIBUTES = "attributes";

  public static final String AUTHORING_SHEET = ":authSheet";

  public static final String AXIS = "axis";

  /**
   * Defers bootstrapping the view until notified.
   */
  public static final String BOOTSTRAP_WHEN_NOTIFIED =
      ":bootstrapWhenNotified";

  /**
   * Lets the browser back button undo.
   */
  public static final String BROWSER_BACK_BUTTON_UNDO =
      ":browserBackButtonUndo";
  
  /**
   * The value is "isBrowserRendering", not the constant's name. BROWSER_RENDERING_THRESHOLD sits
   * beside it under a different key.
   */
  public static final String BROWSER_RENDERING_ON = "isBrowserRendering";
  
  public static final String BROWSER_RENDERING_THRESHOLD =
      "browserRenderingThreshold";

  public static final String CHARSET = "charset";

  public static final String CLIENT_DIMENSION = "clientDimension";

  public static final String CLIENT_IP = "client_ip";

  public static final String CLIENT_NUM = "clientNum";
  public static final String NAV_TYPE = "navType";
  public static final String NAV_SRC = "navSrc";

  /**
   * Embedded mode. Used to disable toolbar, menus, and other UI optional
   * elements.
   */
  public static final String COLON_EMBEDDED = ":embedded";

  /**
   * Mobile mode. Used to hide the toolbar and cover page.
   */
  public static final String COLON_MOBILE = ":mobile";

  /**
   * The COLON_ prefix in the name marks the leading colon in the value, as with COLON_EMBEDDED and
   * COLON_MOBILE.
   */
  public static final String COLON_DEEP_LINKING_DISABLED =
      ":deepLinkingDisabled";

  /**
   * Distinct from WATERMARK ("watermark"). WATERMARK_MARGIN keeps the colon (":watermark_margin").
   */
  public static final String COLON_WATERMARK = ":watermark";

  public static final String COMMENTS = ":comments";

  /* Enable or disable commenting */
  public static final String COMMENTING_ENABLED = ":commentingEnabled";

  /* Enable or disable commenting mentions */
  public static final String COMMENTING_MENTIONS_ENABLED = ":commentingMentions";

  /** Used for communication with VQL. */
  public static final String CONNECTION = "connection";

  public static final String CREATED_BY_FEATURE = "createdByFeature";

  /**
   * The value is "crypted", which is distinct from ENCRYPTED ("encrypted").
   */
  public static final String CRYPTED_PASSWORD = "crypted";

  public static final String CSSDEBUG = ":cssdebug";

  /**
   * Used for export data in csv format.
   */
  public static final String CSV = "csv";

  public static final String CUSTOM_VIEWS = ":customViews";

  /**
   * ":cv" is distinct from CV_ID ("cvId") and from CUSTOM_VIEWS (":customViews").
   */
  public static final String CV = ":cv";

  public static final String CV_ID = "cvId";

  public static final String DASHBOARD_PORT_SIZE = "dashboardPortSize";

  public static final String DATA_DETAILS = ":dataDetails";

  public static final String DATASOURCE = "datasource";

  /**
   * Debug mode. Used to disable text minification.
   */
  public static final String DEBUG = ":debug";

  public static final String DELAY = ":delay";

  public static final String DEPTH = "depth";

  public static final String DEVICE_TYPE = ":device";

  public static final String DEVICE_PIXEL_RATIO = "devicePixelRatio";

  public static final String DEVICE_PREVIEW_MODE = ":devicepreviewmode";

  public static final String DIMENSIONS = ":dimensions";

  /**
   * Snake case with a leading colon. Keep the exact spelling, since the key is matched as literal
   * text.
   */
  public static final String DISABLE_SHARED_SESSIONS = ":disable_shared_sessions";

  public static final String DISABLE_URL_ACTIONS_POPUPS =
      ":disableUrlActionsPopups";

  public static final String DIRECTION = "direction";

  /**
   * Used to disable the display of overlay images.
   */
  public static final String DISPLAY_OVERLAY = ":display_overlay";

  /**
   * Used to disable the display of sharing options.
   */
  public static final String DISPLAY_SHARE = ":display_share";

  /**
   * Used to disable display of the spinner.
   */
  public static final String DISPLAY_SPINNER = ":display_spinner";

  /**
   * Used to disable custom images display.
   */
  public static final String DISPLAY_STATIC_IMAGE = ":display_static_image";

  /**
   * Unlike the other display keys in this class, this value has no leading colon, so
   * ":display_tabs" does not equal it.
   */
  public static final String DISPLAY_TABS = "display_tabs";

  /**
   * The value is ":display_count", not the constant's name. Search for that text when tracing the
   * parameter.
   */
  public static final String DISPLAY_VIEW_COUNT = ":display_count";


  /**
   * This key has a leading colon and underscores. STICKY_SESSION_KEY is camel case
   * ("stickySessionKey") with no colon, so the two never match each other.
   */
  public static final String IGNORE_STICKY_SESSION = ":ignore_sticky_session";

  public static final String INCREMENT_VIEW_COUNT = ":increment_view_count";

  public static final String DOCMODE = "docmode";

  /**
   * Plain word with no colon, like the neighbouring DOCMODE and DO_WORK values.
   */
  public static final String DOMAIN = "domain";

  public static final String DO_WORK = "do_work";

  public static final String DX = "dx";

  public static final String DY = "dy";

  public static final String EDIT_DATA_ALERT = ":editDataAlert";

  /**
   * Embed mode.
   */
  public static final String EMBED = ":embed";

  /**
   * Differs from COLON_EMBEDDED (":embedded") only by the leading colon. The two are distinct
   * keys.
   */
  public static final String EMBEDDED = "embedded";

  public static final String ENCRYPTED = "encrypted";

  public static final String API_INTERNAL_VERSION = ":apiInternalVersion";

  public static final String API_EXTERNAL_VERSION = ":apiExternalVersion";


  public static final String EXCLUDE = "exclude";

  public static final String EXPORT_FORMAT = ":export_format";

  public static final String FIELDNAME = "fieldname";

  /**
   * FIELDNAME is "fieldname" with no underscore, and this is "field_name". They are two separate
   * keys.
   */
  public static final String FIELD_NAME = "field_name";

  public static final String FIELD_SEP = "field_sep";

  public static final String FILE = "file";

  public static final String FILTER_TILE_SIZE = "filterTileSize";

  public static final String FN = "fn";

  /**
   * Used to set the focus in the panel.
   */
  public static final String FOCUS = "focus";

  /**
   * Forces use of the cache.
   */
  public static final String FORCE_CACHE = "force_cache";

  public static final String FORMAT = "format";

  public static final String FORMAT_DATA_VALUE_LOCALLY =
      "formatDataValueLocally";

  public static final String FROM_WG = ":from_wg";

  /*
   * Refer to a GraphQL database and table to extract related data from.
   */
  public static final String GRAPHQL_DATABASE_ID = ":graphQLDatabaseId";

  /**
   * Pairs with GRAPHQL_DATABASE_ID, and the note above that constant applies here too.
   */
  public static final String GRAPHQL_TABLE_ID = ":graphQLTableId";

  public static final String GUID = ":guid";

  public static final String H = "h";

  /**
   * Used to surface options for Retina rendering.
   */
  public static final String HIGH_DPI = ":highdpi";

  /** Used to indicate there are hidden worksheets or dashboards */
  public static final String HIDDEN = "hidden";

  public static final String IMAGE_SIZE_LIMIT = "imageSizeLimit";

  /**
   * The value uses the singular "Mark", although the name says MARKS. The text must match exactly
   * what the other side sends.
   */
  public static final String TRANSPARENT_LINE_MARKS_LIMIT =
      "transparentLineMarkLimit";

  public static final String CLIENT_RENDER_PIXEL_LIMIT =
      "clientRenderPixelLimit";

  public static final String IN = "in";

  /**
   * The instance ID of the front-end performing the query.
   */
  public static final String INSTANCE_ID = ":iid";

  /**
   * Set when a guest is redirected from VizPortal.
   */
  public static final String IS_GUEST_REDIRECT_FROM_VIZPORTAL =
      ":isGuestRedirectFromVizportal";

  public static final String IS_MARK_ANIMATION_ENABLED =
      "isMarkAnimationEnabled";

  public static final String IS_VIZPORTAL = ":isVizPortal";

  public static final String INPUT_STRING = "input_string";

  public static final String JSDEBUG = ":jsdebug";

  public static final String JSON = "json";

  public static final String JSON_ONLY = ":jsonOnly";

  public static final String KEEPFILE = "keepfile";

  public static final String KEY = "key";

  /**
   * Legacy key for {@link ParameterKeys#LOCALE}.
   */
  public static final String LANGUAGE = "language";

  /** Parameter used to request localized resources. */
  public static final String LANGUAGE_REQUESTED = ":language";

  public static final String LINKTARGET = ":linktarget";

  public static final String LOAD_ORDER_ID = ":loadOrderID";

  /**
   * Option on workbook page to retrieve the latest published revision.
   */
  public static final String LOAD_NEWEST_REVISION = ":loadNewestRevision";

  public static final String LOCAL_PATHS = ":localPaths";

  /**
   * LANGUAGE ("language") is documented as the legacy form of this key. LANGUAGE_REQUESTED
   * (":language") is a third key with different text.
   */
  public static final String LOCALE = "locale";

  public static final String LOCATION_ID = "locationid";

  public static final String LOCATION_TYPE = "locationtype";

  /** Locale of the workbook. */
  public static final String WORKBOOK_LOCALE = "workbookLocale";

  /**
   * Differs from MAX_ROWS only in letter case ("maxrows" vs "maxRows"). String.equals treats them
   * as two different keys.
   */
  public static final String MAXROWS = "maxrows";

  public static final String MAX_AGE = "maxAge";

  // Row limit for data server queries
  public static final String MAX_ROWS = "maxRows";

  public static final String METHOD = "method";

  /**
   * Same word as COLON_MOBILE without the leading colon. ":mobile" and "mobile" are different
   * keys, so picking the wrong constant reads or writes a different parameter.
   */
  public static final String MOBILE = "mobile";

  public static final String MODIFIER = "modifier";

  public static final String NAME = "name";

  /**
   * Disposition flag on response, used to force the browser to display the
   * file instead of saving it.
   */
  public static final String NOATTACHMENT = "no-attachment";

  public static final String NO_OVERWRITE = "no_overwrite";

  public static final String OPEN_AUTHORING_IN_TOP_WINDOW =
      ":openAuthoringInTopWindow";

  /**
   * Restricts the user to an email address associated with this hosted
   * domain.
   */
  public static final String OPENID_HD = ":openid_hd";

  /**
   * An email address hint.
   */
  public static final String OPENID_LOGIN_HINT = ":openid_login_hint";

  /**
   * Used to pass an OAuth request token back to the OAuth client.
   */
  public static final String OAUTHREQUEST = "oauthrequest";

  public static final String OAUTH_CREDENTIAL_IDS = "oauth_credential_ids";

  public static final String OFFLINE_MODE = ":offlinemode";

  public static final String ORIGIN = ":origin";

  /**
   * Overlay mode. Used to disable bottom panel and other optional elements
   * when we just want to display the first shared view.
   */
  public static final String OVERLAY = ":overlay";

  public static final String P = "p";

  public static final String PATH = "path";

  public static final String PANE_RESOLVER_X = "paneResolverX";

  public static final String PANE_RESOLVER_Y = "paneResolverY";

  public static final String PARAM = "param";

  public static final String PARENT_ID = "parent_id";

  public static final String PASSWORD = "password";

  public static final String PATTERN = "pattern";

  public static final String PIXEL_RATIO = ":pixelratio";

  public static final String PREFIX = ":prefix";

  public static final String PREVIEW = ":preview";

  /**
   * The primary content URL, for requests made to a deprecated one.
   */
  public static final String PRIMARY_CONTENT_URL = "primary_content_url";

  public static final String PROJECT = "project";

  public static final String PROTOCOL = "protocol";

  public static final String PSEUDO = ":pseudo";

  public static final String QUERY = "query";

  public static final String R = "r";

  public static final String RANGE_TYPE = "range_type";

  public static final String RECORD_SEP = "record_sep";

  /**
   * Used to display performance information for debugging client-side issues.
   */
  public static final String RECORD_CLIENT_PERFORMANCE =
      ":record_client_performance";

  /**
   * Used to display performance information for debugging.
   */
  public static final String RECORD_PERFORMANCE = ":record_performance";

  /**
   * Shares the ":recover_" form with RECOVER_SESSION_STATE_TICKETS. The two are separate keys.
   */
  public static final String RECOVER_OLD_SESSION_ID = ":recover_old_session_id";

  public static final String RECOVER_SESSION_STATE_TICKETS =
      ":recover_session_state_tickets";

  public static final String REFRESH = ":refresh";

  public static final String REFRESHUNMODIFIED = ":refreshunmodified";

  public static final String REGION = "region";

  public static final String RELOAD_ON_CUSTOM_VIEW_SAVE =
      ":reloadOnCustomViewSave";

  public static final String RENDER = ":render";

  public static final String RENDER_MAPS_CLIENT_SIDE = "renderMapsClientSide";

  public static final String RETRY = ":retry";

  public static final String REUSE = "reuse";

  /**
   * Allows a session to be reused indefinitely.
   */
  public static final String REUSE_FOREVER = "reuse_forever";

  public static final String REVERT = ":revert";

  public static final String SAVE_DB_PASSWORDS = "save_db_passwords";

  /** Used to send (x & y) selection coordinates to the renderer */
  public static final String SELECT_X = "select_x";

  /**
   * Pairs with SELECT_X, and the coordinate note above SELECT_X covers this key as well.
   */
  public static final String SELECT_Y = "select_y";

  /** Used by callers who are setting values for an experimental feature flag */
  public static final String SESSION_FEATURE_PREFIX = ":ff_";

  /**
   * Used by callers who need to pass multiple feature flags; assumed to be a
   * comma-delimited list.
   */
  public static final String SESSION_FLAGS = ":session_feature_flags";

  /**
   * Control display of social buttons in embedded mode.
   */
  public static final String SHARE_BUTTON = "share_button";

  /*
   * Pick a specific sheet by name or index.
   */
  public static final String SHEET_ID = "sheet_id";

  public static final String SHARED = "shared";

  public static final String SHOWALL = "showall";

  public static final String SHOW_APP_BANNER = ":showAppBanner";

  public static final String SHOW_ASK_DATA = ":showAskData";

  public static final String SHOW_PARAMS = "showParams";

  /**
   * Shows a toggle button on which user can turn off/on click to share.
   */
  public static final String SHOW_SHARE_OPTIONS = ":showShareOptions";

  public static final String SIZE = ":size";

  /**
   * Indicates the source of the referrer for bookmark links when sharing
   */
  public static final String SOURCE = "source";

  public static final String STATE = "state";

  public static final String STICKY_SESSION_KEY = "stickySessionKey";

  public static final String SUBSCRIPTIONS = ":subscriptions";

  /** Indicates whether view is a summary or detailed. */
  public static final String SUMMARY = "summary";

  /*
   * Reuse the same session (i.e., do not leave or rejoin the session).
   */
  public static final String SYNC_SESSION = ":sync_session";

  public static final String SYNC_SESSION_STATE = "sync_session_state";

  /**
   * Renders tabs in the chrome
   */
  public static final String TABS = ":tabs";

  public static final String TARGET = "target";

  public static final String TARGET_SITE = "target_site";

  public static final String TOOLBAR = ":toolbar";

  public static final String TOOLTIP = ":tooltip";

  public static final String TS = "ts";

  public static final String UNDERLYING_TABLE_ID = "underlying_table_id";

  public static final String UNDERLYING_TABLE_CAPTION =
      "underlying_table_caption";


  public static final String UPDATE_TYPE = "update_type";

  public static final String USE_GUEST = ":useGuest";

  /**
   * use inline images in HTML emails.
   */
  public static final String USE_INLINE_IMAGES = "use_inline_images";

  public static final String USERAGENT = "useragent";

  public static final String USERNAME = "username";

  public static final String VALUE = "value";

  public static final String VERBOSE_MODE = "verboseMode";

  /**
   * The value is plural, "views_id", unlike the constant's name.
   */
  public static final String VIEW_ID = "views_id";

  public static final String VIZ_SNAPSHOT_ID = "viz_snapshot_id";

  public static final String VW = ":vw";

  public static final String W = "w";

  public static final String WORKSHEET_PORT_SIZE = "worksheetPortSize";

  /**
   * Differs from COLON_WATERMARK only by the missing leading colon.
   */
  public static final String WATERMARK = "watermark";

  public static final String WATERMARK_MARGIN = ":watermark_margin";

  public static final String WHICH = "which";

  public static final String WB = ":wb";

  public static final String X = "x";

  public static final String Y = "y";

  public static final String ZID = "zid";

  public static final String ZONE_ID = "zone_id";

  public static final String KEYCHAIN_VERSION = "keychain_version";
  public static final String DATASOURCE_ID = "datasource_id";
  public static final String DATASOURCE_NAME = "datasource_name";
  public static final String LENS_ID = "lens_id";
  public static final String CHECKPOINTS = "checkpoints";

  /**
   * Used for communication with VQL to pass the workbook LUID.
   */
  public static final String WORKBOOK_LUID = "workbook_luid";

  /**
   * The LAYOUT_ keys below carry no leading colon. LAYOUT_DEPTH repeats the text of DEPTH.
   */
  public static final String LAYOUT_VIEWS = "views";
  public static final String LAYOUT_MENUS = "menus";
  public static final String LAYOUT_GEOMETRY = "geometry";
  public static final String LAYOUT_PAGES = "pages";
  public static final String LAYOUT_CACHEURL = "cacheurl";
  public static final String LAYOUT_SHEET = "sheet";
  /**
   * Same text as DEPTH ("depth"). The two are separate constants, so editing one leaves the other
   * unchanged. Until then, code matching either one matches both.
   */
  public static final String LAYOUT_DEPTH = "depth";
}
