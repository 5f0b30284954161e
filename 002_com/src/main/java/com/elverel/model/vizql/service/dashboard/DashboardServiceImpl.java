/*
 * Spring service that performs dashboard actions against a session's native layout: running the
 * layout, fetching temporary files, exporting to image or PDF, following links, parameter
 * autocomplete, and writing images for shared views. Exports flow from export or
 * exportWithSession, which resolve the layout, to exportImage or exportPdf, then to exportBase,
 * which makes a temp file. The second exportBase builds sheet and point lists, copies and adjusts
 * the layout options, and calls the native exporter. Shared-view images are written by that same
 * exportBase into a per-guid directory under the configured public path, and the session flag is
 * cleared only after both images succeed.
 */
package com.elverel.model.vizql.service.dashboard;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.publicservice.sharedview.ISharedViewService;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.service.customizedview.ThumbnailParams;
import com.elverel.model.vizql.service.filter.AutocompleteParams;
import com.elverel.model.vizql.service.filter.AutocompleteResponse;
import com.elverel.model.vizql.service.session.GetTempFileParams;
import com.elverel.model.vizql.service.session.GetTempFileResponse;
import com.elverel.model.vizql.service.vizexport.ExportParams;
import com.elverel.model.vizql.service.vizexport.ExportResponse;
import com.elverel.model.vizql.session.IVizqlSessionAttributes;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithLayout;
import com.elverel.nativeapi.dll.DashboardSizeOptions;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.ParameterCtrlPtr;
import com.elverel.nativeapi.dll.PointList;
import com.elverel.nativeapi.dll.ServerTempFilePtr;
import com.elverel.nativeapi.dll.SharedUtil;
import com.elverel.nativeapi.dll.TPoint;
import com.elverel.nativeapi.dll.VizLayoutOptions;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.web.utils.MimeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.PatternMatchUtils;

@Service
public class DashboardServiceImpl implements IDashboardService {
    /**
     * Configuration source, read for the watermark switch and for the public directory that holds
     * shared-view images.
     */
    @Autowired IAppConfig m_app;
    /**
     * Optional bean, used only to build the error text thrown by exportWithSession and
     * getAutocomplete.
     */
    @Autowired(required = false) MessageHelper m_messageHelper;
    @Autowired ISharedViewService m_sharedViewService;
    protected Logger m_logger = LoggerFactory.getLogger(DashboardServiceImpl.class);

    /**
     * Runs the dashboard layout and returns its result.
     */
    @WithLayout
    @Override public String doWebLayout(final LayoutParams params) throws VizqlException {
        // Delegates entirely to the native layout, passing the caller's options through.
        return params.layout.DoLayout(params.opts);
    }

    /**
     * Returns an empty string for null or empty input; otherwise it replaces space, comma, slash,
     * double quote, percent and colon with underscores and wraps the result in quotes, so "Q1
     * report/v2" becomes "\"Q1_report_v2\"".
     */
    private static String fixContentDispositionField(String s) {
        if (s == null || s.isEmpty())
            return "";

        // Replace characters unsafe in a Content-Disposition value with
        // underscores, then quote the result.
        s = s.replaceAll("[ ,/\\\"%:]", "_");
        s = "\"" + s + "\"";
        return s;
    }

    /**
     * Fetches a temporary file held by the layout; returns null if there is none.
     */
    @WithLayout
    @Override public GetTempFileResponse getTempFile(final GetTempFileParams p) throws Exception {
        // Looks up the file by key, with keepfile passed to the native owner; the returned pointer
        // wrapper is never null here, but it may hold no file.
        ServerTempFilePtr tempFile = p.layout.GetServerTempFileOwner().GetServerTempFile(p.key, p.keepfile);

        // An empty pointer means no temp file exists for that key, and callers receive null rather
        // than an empty response.
        if ( tempFile.Get() == null) {
            return null;
        }

        return new GetTempFileResponse(tempFile);
    }

    /**
     * Both image and PDF export share this capability check and the same exportBase path; the
     * actual format is chosen later from params.mimeType.
     */
    @WithCapabilities(Capabilities.EXPORT_IMAGE)
    @VisibleForTesting
    public ExportResponse exportImage(ExportParams params) throws Exception {
        return exportBase(params);
    }

    @WithCapabilities(Capabilities.EXPORT_IMAGE)
    @VisibleForTesting
    public ExportResponse exportPdf(ExportParams params) throws Exception {
        return exportBase(params);
    }

    private ExportResponse exportBase(ExportParams params) throws Exception {
        // Temp file whose extension is the MIME subtype of the export.
        String suffix = "." + params.mimeType.getSubType();
        // Creates an empty file in the system temp directory; the native exporter fills it, and
        // the file itself is returned to the caller in the response.
        File tmpFile = File.createTempFile("vqlwebimage", suffix);
        return exportBase(params, tmpFile);
    }

    private ExportResponse exportBase(ExportParams params, File filename) throws Exception {
        List<String> sheets = params.layout.GetViewNames();

        List<String> supportedSheetList = new ArrayList<String>();
        PointList orthogonalPointList = new PointList();

        // A sheet is exported only if pointMap holds both "<sheet>-x" and "<sheet>-y"; for example
        // Sales-x=10 and Sales-y=20 adds "Sales" with TPoint(10,20). Sheet names and points are
        // pushed together, so both lists stay index-aligned.
        for (String s : sheets) {
            String xKey = s + "-x";
            String yKey = s + "-y";
            if (params.pointMap.containsKey(xKey) && params.pointMap.containsKey(yKey)) {
                supportedSheetList.add(s);
                int x = params.pointMap.get(xKey).intValue();
                int y = params.pointMap.get(yKey).intValue();
                orthogonalPointList.push(new TPoint(x,y));
            }
        }

        // Work on copies so the dashboard's own options stay unchanged.
        VizLayoutOptions vlo = NativeApi.CopyVLO(params.layout.GetDashboard().GetVizLayoutOptions());
        DashboardSizeOptions vdo = NativeApi.CopySizeOptions(params.layout.GetDashboard().GetDashboardSizeOptions());

        // A null caption or title flag leaves the dashboard's own setting in the copied options.
        if (params.hasCaption != null) {
            vlo.SetHasCaption(params.hasCaption);
        }

        if (params.hasTitle != null) {
            vlo.SetHasTitle(params.hasTitle);
        }

        // With watermarks enabled, "unavailable" in any letter case selects the unavailable mark,
        // and any other value, null included, selects the logo. With watermarks disabled, an empty
        // string clears the mark.
        if (m_app.getBool("vizqlserver.watermark.enable")) {
          if ("unavailable".equalsIgnoreCase(params.watermarkType)) {
            vlo.SetShowWatermark("PNG_WATERMARK_UNAVAILABLE");
          } else {
            vlo.SetShowWatermark("PNG_WATERMARK_LOGO");
          }
          if (params.watermarkMargin != null) {
              vlo.SetWatermarkMargin(params.watermarkMargin);
          }
        } else {
            vlo.SetShowWatermark("");
        }

        if (params.showOverlay) {
            vlo.SetShowOverlay("PNG_PLAY_BUTTON_OVERLAY");
        } else {
            vlo.SetShowOverlay("");
        }

        // Sessions without the FILTER capability export with server quick-filter permission turned
        // off.
        if ( !Capabilities.hasCapability(params.session, params.getSessionIdString(), Capabilities.FILTER)) {
            vlo.SetServerQFPermission(false);
        }

        MimeType mt = params.mimeType;
        String name = params.layout.GetDashboard().GetName();

        String suffix = "." + params.mimeType.getSubType();
        // Only spaces are replaced in the download name, so "Sales Overview" exported as image/png
        // is named "Sales_Overview.png".
        name = name.replace(' ', '_') + suffix;

        // For a MIME type that is neither image nor PDF, no native export runs, but a response is
        // still built around the given file.
        if ( mt.getPrimaryType().equals("image")) {
            params.layout.ExportImage(filename.getAbsolutePath(), mt.getBaseType(), supportedSheetList, orthogonalPointList, vlo, vdo);
        } else if (mt.match(MimeType.APPLICATION_PDF)) {
            params.layout.ExportPdf(filename.getAbsolutePath(), supportedSheetList, orthogonalPointList, vlo, vdo);
        }

        ExportResponse res = new ExportResponse();
        res.file = filename;
        res.name = name;
        return res;
    }

    @WithLayout
    @Override public ExportResponse export(ExportParams p) throws Exception {
        return exportWithSession(p);
    }

    @Override public ExportResponse exportWithSession(ExportParams p) throws Exception {
        // Replaces any layout already in the params with the one looked up by layoutId; exportBase
        // reads p.layout, so this must happen first.
        p.layout = p.session.GetLayoutReference(p.layoutId);

        if (p.layout == null) {
            throw new VizqlException(m_messageHelper.getString(Code.LAYOUT_A_CANNOT_FIND, p.layoutId));
        }

        if (p.mimeType.getPrimaryType().equals("image")) {
            return exportImage(p);
        } else if (p.mimeType.match(MimeType.APPLICATION_PDF)) {
            return exportPdf(p);
        }
        // MIME types other than image or PDF give a null response.
        return null;
    }

    @Override
    @WithCapabilities(Capabilities.FILTER)
    @WithLayout
    public ApplyLinkResponse applyLink(final ApplylinkParams p) throws Exception {
        ApplyLinkResponse ret = new ApplyLinkResponse();

        try {
            ret.success = p.layout.ApplyLink(p.protocol, p.target, p.query, p.source);
            ret.active_tab = p.session.GetActiveSheetName();
            ret.islayoutinvalid = p.layout.IsValid();
            return ret;
        } catch (TableauException e) {
            // A fresh response drops the success and tab fields left over from the failed attempt.
            ret = new ApplyLinkResponse();

            String message = "destination sheet * does not exist";
            // The * wildcard matches any sheet name, so "destination sheet Summary does not exist"
            // becomes a readable message. Any other TableauException, including one with a null
            // message, is rethrown.
            if (PatternMatchUtils.simpleMatch(message, e.getMessage())) {
                ret.message = "The destination sheet " + p.target + " does not exist in this workbook.";
            } else {
                throw e;
            }
        }
        return ret;
    }

    @WithLayout
    @Override public AutocompleteResponse getAutocomplete(final AutocompleteParams p) throws Exception {
        ParameterCtrlPtr pc = null;

        // Both a null field name and a name with no matching control lead to the same exception
        // below.
        if (p.m_fieldname != null) {
            pc = p.layout.GetParamCtrl(p.m_fieldname);
        }

        if (pc == null) {
            throw new VizqlException(m_messageHelper.getString(Code.DASHBOARD_S_NO_PARAM_CONTROL));
        }

        AutocompleteResponse ret = new AutocompleteResponse();
        // The new value is JSON produced natively from the control and the partial input string.
        ret.new_value = SharedUtil.ParameterAutoCompleteJson(pc, p.m_inputString);
        return ret;
    }

    @WithLayout
    @Override public void generateSharedViewStaticImageIfNeeded(ExportParams params) throws Exception {
        IVizqlSessionAttributes attributes = params.getVizqlSession().getAttributes();
        // Work is done only when the session asks for it and has a non-empty stateful URL guid.
        if (! attributes.getShouldUpdateSharedViewForStaticImage()) {
            return;
        }
        String guid = attributes.getStatefulUrlGuid();
        if (guid.length() == 0) {
            return;
        }

        try {
            File sharedViewImageDir = getSharedViewStaticImageDir(guid);
            // The first image uses the caller's settings unchanged.
            exportBase(params, new File(sharedViewImageDir, "1.png"));

            // Second image with the play-button overlay, an empty watermark
            // type and no watermark margin.
            params.showOverlay = true;
            params.watermarkType = "";
            params.watermarkMargin = 0l;
            exportBase(params, new File(sharedViewImageDir, "1_rss.png"));
        } catch (Throwable e){
            m_logger.error(String.format("Failed to create static image for guid %s in session %s",guid,params.getSessionIdString()));
            return;
        }

        // Runs only after both images are written, marking the work done in the session and in the
        // shared view service.
        attributes.setShouldUpdateSharedViewForStaticImage(false);
        m_sharedViewService.setStaticImageGenerated(guid);
    }

    @Override public void generateSharedViewThumbnail(ThumbnailParams params) throws Exception {
        // The thumbnail goes into the same per-guid directory as the static images.
        File sharedViewImageDir = getSharedViewStaticImageDir(params.guid);
        File imageFile = new File(sharedViewImageDir, "thumb.png");
        params.session.WriteThumbnail(imageFile.getAbsolutePath(), params.sheetId);
    }

    /**
     * Builds <public>/images/<first two guid characters>/<guid>, so guid "ab12" gives
     * .../images/ab/ab12. The guid must be at least two characters for the substring.
     */
    private File getSharedViewStaticImageDir(String guid) throws Exception {
        StringBuilder imageDir = new StringBuilder();
        imageDir.append(m_app.getString("gateway.vizqlserver.instance.public"));
        imageDir.append(File.separator);
        imageDir.append("images");
        imageDir.append(File.separator);
        imageDir.append(guid.substring(0, 2));
        imageDir.append(File.separator);
        imageDir.append(guid);

        File imageDirFile = new File(imageDir.toString());
        try {
            // Creates any missing parents and succeeds if the directory already exists; an
            // IOException is logged with the path and rethrown.
            FileUtils.forceMkdir(imageDirFile);
        } catch (IOException e) {
            m_logger.error(String.format("Could not create directory %s while generating shared view static image", imageDir.toString()), e);
            throw e;
        }

        return imageDirFile;
    }
}
