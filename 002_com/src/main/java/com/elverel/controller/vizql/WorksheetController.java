package com.elverel.controller.vizql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.util.StaticAssets;
import com.elverel.controller.vizql.util.TsConfig;
import com.elverel.controller.vizql.util.UserShowOptions;
import com.elverel.controller.vizql.util.ViewUnderlyingDataViewerModel;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.controller.vizql.util.VizViewerModel;
import com.elverel.controller.vizql.util.VizqlEncodingUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.ObjectMapUtils;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.exception.SessionIOException;
import com.elverel.model.vizql.service.ViewUnderlyingData.IViewUnderlyingDataService;
import com.elverel.model.vizql.service.ViewUnderlyingData.VudParams;
import com.elverel.model.vizql.service.ViewUnderlyingData.VudResponse;
import com.elverel.model.vizql.service.ViewUnderlyingData.VudStateParams;
import com.elverel.model.vizql.service.selection.ISelectService;
import com.elverel.model.vizql.service.selection.SelectParams;
import com.elverel.model.vizql.service.selection.SelectResponse;
import com.elverel.model.vizql.service.session.GetCapabilitiesParams;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.tilecache.CacheUrlParams;
import com.elverel.model.vizql.service.tilecache.CacheUrlResponse;
import com.elverel.model.vizql.service.tilecache.ITileCacheService;
import com.elverel.model.vizql.service.vizexport.ExportCrossTabParams;
import com.elverel.model.vizql.service.vizexport.ExportCrossTabResponse;
import com.elverel.model.vizql.service.vizexport.ExportViewParams;
import com.elverel.model.vizql.service.vizexport.ExportViewResponse;
import com.elverel.model.vizql.service.vizexport.IExportingService;
import com.elverel.model.vizql.service.worksheet.IWorksheetService;
import com.elverel.model.vizql.service.worksheet.ImageParams;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.nativeapi.presmodels.VisualIDPresModel;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.ResponseWriterUtil;
import com.elverel.web.utils.SimpleParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;

/**
 * Spring component for worksheet requests: selection, tile and region images, cache requests,
 * exports and View Underlying Data. Each handler builds a params object from the request, calls
 * one service and either returns the result or writes it to the response.
 */
@Component
public class WorksheetController extends VizqlController {
  /**
   * One shared mapper is enough because ObjectMapper is thread-safe once configured.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  private final IWorksheetService m_worksheetService;
  private final ISelectService m_selectService;
  private final ITileCacheService m_tileCacheService;
  private final IViewUnderlyingDataService m_viewUnderlyingDataService;
  private final IExportingService m_exportingService;
  private final IVizqlSessionService m_sessionService;
  private final StaticAssets m_assets;
  private final Map<String, Boolean> m_featureFlags;

  @Autowired
  public WorksheetController(
    IAppConfig app,
    MessageHelper messageHelper,
    ViewerLocalizationHelper viewerLocalizationHelper,
    IWorksheetService worksheetService,
    ISelectService selectService,
    ITileCacheService tileCacheService,
    IViewUnderlyingDataService viewUnderlyingDataService,
    IExportingService exportingService,
    IVizqlSessionService sessionService,
    StaticAssets assets) {
    super(app, messageHelper, viewerLocalizationHelper);
    m_worksheetService = worksheetService;
    m_selectService = selectService;
    m_tileCacheService = tileCacheService;
    m_viewUnderlyingDataService = viewUnderlyingDataService;
    m_sessionService = sessionService;
    m_exportingService = exportingService;
    m_assets = assets;
    // Flags are read once, at construction, and shared read-only across requests. Per-request URL
    // overrides are applied separately in viewDataClient.
    m_featureFlags = Collections.unmodifiableMap(FeatureFlags.getFeatureFlags(app, true));
  }

  /**
   * Row limit used when the request has no maxrows parameter.
   */
  private static final Long DEFAULT_VUD_MAX_ROWS = Long.valueOf(200);

  /**
   * Asks the tile cache service to cache the given view.
   * 
   * @param sessionId - sessionId
   * @param viewId - viewId
   * 
   * @return the cached view information
   */
  public CacheUrlResponse cacheUrl(IAuthenticatedUser authUser, String sessionId, String viewId, HttpServletRequest request, HttpServletResponse response) throws Exception {
    CacheUrlParams params = new CacheUrlParams(sessionId, viewId);
    // Forced caching needs the exact value "on"; any other value leaves the default.
    if("on".equals(request.getParameter("force_cache"))) {
      params.forceCache = true;
    }

    return m_tileCacheService.cacheUrl(params);
  }

  /**
   * Selects the pane at the x and y location given in the request.
   * 
   * @param sessionId
   *          - session Id
   * @param viewId
   *          - view ID
   * 
   * @return SelectResponse
   */
  public SelectResponse select(String sessionId, String viewId, HttpServletRequest request, HttpServletResponse response) throws Exception {
    SimpleParams sp = new SimpleParams(request.getParameterMap());

    SelectParams params = new SelectParams(sessionId, viewId);
    
    params.modifier = request.getParameter("modifier");
    params.regionName = request.getParameter("r");
    params.fieldName = request.getParameter("fn");
    // A missing coordinate or size becomes 0, and inline images default to on.
    params.x = sp.getInteger("x", 0);
    params.y = sp.getInteger("y", 0);
    params.w = sp.getInteger("w", 0);
    params.h = sp.getInteger("h", 0);
    params.useInlineImages = sp.getBoolean("use_inline_images", true);

    return m_selectService.select(params);
  }

  /**
   * Exports the current sheet's crosstab to CSV. Calls the VizQL back-end to export the sheet to CSV and places the
   * result into the response body.
   * 
   * @param sessionId
   *          - session id
   * @param viewId
   *          - view id
   * @param request
   *          - last request
   * @param response
   *          - response
   * @throws Exception
   * @throws SessionIOException
   */
  public void exportCrossTab(IAuthenticatedUser authUser, String sessionId, String viewId, HttpServletRequest request, HttpServletResponse response) throws Exception, SessionIOException {
    // The export runs for XHR and non-XHR requests alike. Only a non-XHR request gets the CSV
    // back; an XHR request gets just "OK".
    boolean returnCsv = !isRequestXhr(request);

    ExportCrossTabParams params = new ExportCrossTabParams(sessionId, viewId);
    params.m_charset = request.getParameter("charset");

    ExportCrossTabResponse exportCrosstabResponse = m_exportingService.exportCrossTab(params);

    if(returnCsv) {
      response.setHeader("ETAG", "");
      response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");
      response.setHeader("Pragma", "");
      // Sets the filename to the viz name. Append "_crosstab" and File extension.
      String fileName = exportCrosstabResponse.filename + "_crosstab.csv";
      String userAgent = request.getHeader("User-Agent");

      response.setHeader("Content-Disposition", ResponseWriterUtil.encodeContentDisposition(fileName, true, userAgent));

      // Only the exact value "utf16" selects UTF-16; null or any other value gives UTF-8. The
      // bytes are copied unchanged, so this label matches the file only because the same charset
      // value went to the exporting service.
      String charset = "utf16".equals(params.m_charset) ? "UTF-16" : "UTF-8";
      response.setContentType(String.format("text/%s; charset=%s", "csv", charset));

      // Copies file directly to stream instead of keeping in memory.
      FileInputStream inputStream = null;
      try {
        // The response's text field holds a local file path, not CSV content. The file is streamed
        // so the whole export is never held in memory.
        String filePath = exportCrosstabResponse.text;
        File file = new File(filePath);
        // The length must be set before the copy, because headers can't change once the body
        // starts to be written.
        response.setContentLength((int) file.length());

        inputStream = new FileInputStream(filePath);
        IOUtils.copy(inputStream, response.getOutputStream());
        response.getOutputStream().flush();
      } catch(IOException ioEx) {
        throw new SessionIOException(ioEx);
      } finally {
        if(inputStream != null) {
          inputStream.close();
        }
      }
    } else {
      // Ajax calls should have no-cache set to ensure that an existing javascript response isn't cached by the browser
      response.setHeader("Cache-Control", "no-cache, no-store");
      writeTextToResponse("OK", "UTF-8", "javascript", response);
    }
  }

  /**
   * Returns null for a null or empty string, or when Jackson can't map the JSON to the pres model.
   * Gson errors on the raw string are not caught here.
   */
  private static VisualIDPresModel parseVisualIDPresModel(String visualIdJson) {
    if (Strings.isNullOrEmpty(visualIdJson)) {
      return null;
    }

    JsonObject json = new Gson().fromJson(visualIdJson, JsonObject.class);
    // The pres model expects these keys in camel case
    if (json.has("story-point-id")) {
      // Renames a hyphenated key and keeps its value: {"story-point-id": 5} becomes
      // {"storyPointId": 5}. If both forms are present, the hyphenated value wins.
      json.add("storyPointId", json.remove("story-point-id"));
    }
    if (json.has("flipboard-zone-id")) {
      json.add("flipboardZoneId", json.remove("flipboard-zone-id"));
    }

    try {
      return OBJECT_MAPPER.readValue(json.toString(), VisualIDPresModel.class);
    } catch (IOException e) {
      return null;
    }
  }
  
  /**
   * Displays View Underlying Data in the browser. HTML will be rendered on the client side.
   * 
   * @param sessionId
   *          - the session ID
   * @param viewId
   *          - the view id
   * @param model
   *          - GUI model
   * @param request
   *          - current request
   * @param response
   *          - current response
   * @param languageCode
   *          - currently selected language
   * @return - VUD result JSP
   * @throws Exception
   */
  public String viewDataClient(IAuthenticatedUser authUser, String sessionId, String viewId, Model model, HttpServletRequest request, HttpServletResponse response, String languageCode) throws Exception {
    TsConfig tsConfig = new TsConfig();
    ViewUnderlyingDataViewerModel viewerModel = new ViewUnderlyingDataViewerModel();
    setupCommonModelAttributes(tsConfig, viewerModel, request);

    VudStateParams vudParams = new VudStateParams(sessionId, viewId);
    SimpleParams paramsMap = new SimpleParams(request.getParameterMap());

    // read select point coordinates and pass them in request params
    Integer selectX = paramsMap.getInteger("select_x", null);
    Integer selectY = paramsMap.getInteger("select_y", null);
    // Absent coordinates stay null here, unlike select(), where they default to 0.
    vudParams.selectX = selectX;
    vudParams.selectY = selectY;
    boolean showUnderlyingData = m_viewUnderlyingDataService.getViewUnderlyingDataState(vudParams);

    final Capabilities[] capabilities = { Capabilities.VIEW_UNDERLYING, Capabilities.EXPORT_DATA };
    Map<Capabilities, Boolean> availCapabilities = m_sessionService.getCapabilities(new GetCapabilitiesParams(sessionId, Arrays.asList(capabilities)));

    tsConfig.isViewDataClient = true;
    tsConfig.sessionId = sessionId;
    tsConfig.allowSummary = availCapabilities.get(Capabilities.EXPORT_DATA);
    // The capability map must hold an entry for VIEW_UNDERLYING, because && unboxes the value.
    // Underlying data is allowed only when both the capability and the session state allow it.
    tsConfig.allowViewUnderlying = availCapabilities.get(Capabilities.VIEW_UNDERLYING) && showUnderlyingData;
    tsConfig.viewId = viewId;
    tsConfig.setupVizqlAndSiteRoots(m_app, null, null);
    tsConfig.externalStaticAssetPrefix = m_assets.getStaticAssetPrefix(m_assets.xdomainActive());
    Map<String, Boolean> urlOverrides = UserShowOptions.parse(paramsMap).getSessionFeatureFlags();
    // initTsConfigFeatureFlags always gets a non-null override map, even when the URL gives no
    // show options.
    if (urlOverrides == null) {
      urlOverrides = new HashMap<String, Boolean>();
    }
    initTsConfigFeatureFlags(tsConfig, m_featureFlags, urlOverrides);
    VisualIDPresModel ubertipSourceSheet = parseVisualIDPresModel(paramsMap.getString("viz", ""));
    if (ubertipSourceSheet != null) {
      // Serialised again from the parsed model, so the page gets the model's own JSON rather than
      // the raw viz parameter, and it is HTML-encoded.
      String visualIDString = OBJECT_MAPPER.writeValueAsString(ubertipSourceSheet);
      model.addAttribute("visualIDJson", VizqlEncodingUtils.encodeHtml(visualIDString));
    }
    model.addAttribute("tsConfigJson", VizqlEncodingUtils.encodeHtml(tsConfig.toJson()));
    model.addAttribute("dataViewerModel", viewerModel);
    model.addAttribute("tsConfigObj", tsConfig);
    VizViewerModel spinnerModel = new VizViewerModel();
    spinnerModel.displaySpinner = true;
    model.addAttribute("viewerModel", spinnerModel);
    model.addAttribute("language", languageCode);

    // Only empty HTML is rendered here; the client fetches and renders the data. The spinner model
    // shows a spinner while that happens.
    return "worksheets/viewDataClient";
  }

  /**
   * Exports underlying data to a CSV file written to the response.
   * 
   * @param authUser
   *          - the currently authenticated user
   * @param sessionId
   *          - the session ID
   * @param viewId
   *          - the view ID
   * @param model
   *          - GUI model
   * @param request
   *          - current HTTP request
   * @param response
   *          - current HTTP response
   * @throws Exception
   */
  public void showDataExportToCSV(IAuthenticatedUser authUser, String sessionId, String viewId, Model model, HttpServletRequest request, HttpServletResponse response) throws Exception,
    SessionIOException {
    SimpleParams paramsMap = new SimpleParams(request.getParameterMap());

    VudParams params = new VudParams(sessionId, viewId);

    if(paramsMap.containsKey("maxrows")) {
      // The presence check uses paramsMap, but the value is parsed from the raw request. An empty
      // or non-numeric maxrows throws NumberFormatException instead of falling back to 200.
      params.m_maxrows = Long.parseLong(request.getParameter("maxrows"));
    } else {
      params.m_maxrows = DEFAULT_VUD_MAX_ROWS;
    }

    // Add the file format and separator to params
    addFileFormatToParams(request.getHeader("User-Agent"), params);

    params.m_showall = request.getParameter("showall");
    params.summary = paramsMap.getBoolean("summary", false);
    params.underlyingDataTableId = paramsMap.getString("underlying_table_id", "");
    params.underlyingDataTableCaption = paramsMap.getString("underlying_table_caption", "");

    // Request underlying data from the server
    VudResponse vudCsvResponse = m_viewUnderlyingDataService.showDataExportToCSV(params);

    // Response file to the client
    handleCsvResponse(response, vudCsvResponse, request.getHeader("User-Agent"), params.fileFormat);
  }

  /**
   *
   * Given a useragent string, decide if it represents a Macintosh, and decide appropriate fileformat and separator for it
   * 
   * @param userAgent
   *          the request's user agent
   * @param params
   *          the request parameters; fileFormat and separator are set on it
   * 
   */
  private static void addFileFormatToParams(String userAgent, VudParams params) {
    // Any user agent containing "Macintosh" gets UTF-16LE with tab separators. All others get
    // UTF-8, and the separator keeps the VudParams default.
    if(userAgent != null && userAgent.indexOf("Macintosh") >= 0) {
      params.fileFormat = "utf-16LE";
      params.separator = "\t";
    } else {
      params.fileFormat = "utf-8";
    }
  }

  /**
   * Handles the response for a CSV underlying data. This involves setting up the response and copying the original file to the response to avoid allocating a byte[] of the whole file to save on
   * memory.
   * 
   * @param response
   * @param vudResponse
   * @param userAgent
   * @param fileFormat
   * @throws Exception
   */
  private static void handleCsvResponse(HttpServletResponse response, VudResponse vudResponse, String userAgent, String fileFormat) throws Exception, SessionIOException {

    // Set headers and result type
    response.setHeader("Content-Disposition", ResponseWriterUtil.encodeContentDisposition(vudResponse.filename + "_data.csv", true, userAgent));
    response.setHeader("Pragma", "");
    response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");
    // The charset label reuses the format chosen from the user agent, for example "text/csv;
    // charset=utf-16LE", so it matches how the file was written.
    response.setContentType(String.format("text/csv; charset=%s", fileFormat));
    FileInputStream fi = null;
    try {
      response.setContentLength((int) vudResponse.csvFile.length());
      fi = new FileInputStream(vudResponse.csvFile);
      IOUtils.copy(fi, response.getOutputStream());
      response.getOutputStream().flush();
    } catch(IOException ioEx) {
      throw new SessionIOException(ioEx);
    } finally {
      // closeQuietly accepts null and ignores close failures, so only errors during the copy
      // become SessionIOException.
      IOUtils.closeQuietly(fi);
    }
  }

  /**
   * Calls the VizQL back-end to export the visualization in the specified format.
   * 
   * @param sessionId
   *          - sesion id
   * @param viewId
   *          - view id
   * @param request
   *          - current request
   * @param response
   *          - current response
   * @throws Exception
   */
  public void export(String sessionId, String viewId, HttpServletRequest request, HttpServletResponse response) throws Exception {
    boolean returnData = !super.isRequestXhr(request);
    SimpleParams sp = new SimpleParams(request.getParameterMap());

    ExportViewParams params = new ExportViewParams(sessionId, viewId);
    params.mimeType = MimeType.getMimeType(request.getParameter("format"));
    params.fieldSep = request.getParameter("field_sep");
    params.selectX = sp.getInteger("select_x", null);
    params.selectY = sp.getInteger("select_y", null);
    // record_sep is set whenever the key is present, even with an empty value; when it is absent,
    // the ExportViewParams default stays. field_sep is always assigned, and is null when absent.
    if(request.getParameterMap().containsKey("record_sep")) {
      params.recordSep = request.getParameter("record_sep");
    }

    ExportViewResponse resp = m_exportingService.export(params);
    if(returnData) {
      String type = params.mimeType.getBaseType()
        + (params.mimeType.match(MimeType.APPLICATION_PDF) ? "; filename=#{filename}" : "");
      // A no-attachment parameter with any value, even an empty one, switches off attachment
      // disposition.
      boolean inAttachment = (request.getParameter("no-attachment") == null);
      String userAgent = request.getHeader("User-Agent");
      writeFileWithMimeTypeToResponse(resp.file, type, resp.name, inAttachment, false, response, userAgent);
    } else {
      // Ajax calls should have no-cache set to
      // ensure that an existing javascript response isn't cached by the browser
      response.setHeader("Cache-Control", "no-cache, no-store");
      writeTextToResponse("OK", "UTF-8", "javascript", response);
    }
  }
 
  /**
   * Call vizql to get a tiled image of the viz.
   * 
   * @param sessionId
   *          - session Id
   * @param viewId
   *          - view ID
   * @param request
   *          - current request
   * @param response
   *          - current response
   * @throws Exception
   */
  public void tile(IAuthenticatedUser authUser, String sessionId, String viewId, HttpServletRequest request, HttpServletResponse response) throws Exception {
    ImageParams params = new ImageParams(sessionId, viewId);

    try {
      params.m_rect = ObjectMapUtils.getWorksheetRegionRectFromMap(request.getParameterMap());
    } catch(IllegalArgumentException e) {
      // Only a bad rectangle becomes InvalidRequestException; other exceptions pass through
      // unchanged.
      throw new InvalidRequestException(e);
    }

    File image = m_worksheetService.tile(params);

    String userAgent = request.getHeader("User-Agent");
    // Tiles are written as inline PNG with no file name.
    writeFileWithMimeTypeToResponse(image, MimeType.IMAGE_PNG.getBaseType(), null, false, false, response, userAgent);
  }

  /**
   * Call vizql to get the region image of the viz.
   * 
   * @param sessionId
   *          - session Id
   * @param viewId
   *          - view ID
   * @param request
   *          - current request
   * @param response
   *          - current response
   * @throws Exception
   */
  public void region(IAuthenticatedUser authUser, String sessionId, String viewId, HttpServletRequest request, HttpServletResponse response) throws Exception {
    ImageParams params = new ImageParams(sessionId, viewId);

    try {
      params.m_rect = ObjectMapUtils.getWorksheetRegionRectFromMap(request.getParameterMap());
    } catch(IllegalArgumentException e) {
      throw new InvalidRequestException(e);
    }

    File image = m_worksheetService.region(params);

    String userAgent = request.getHeader("User-Agent");
    // Same inline PNG output as tile(), but the image comes from the region service.
    writeFileWithMimeTypeToResponse(image, MimeType.IMAGE_PNG.getBaseType(), null, false, false, response, userAgent);
  }
}
