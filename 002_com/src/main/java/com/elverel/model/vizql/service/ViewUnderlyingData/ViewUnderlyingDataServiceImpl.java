/*
 * Backs the View Underlying Data feature with two operations that both read the worksheet from
 * params.view. The state check asks the view for its underlying-data state at an optional selected
 * point. The export checks the session's capability, has the internal command service write the
 * export file, records an audit entry and returns that file with a download name built from the
 * sheet name and table caption.
 */
package com.elverel.model.vizql.service.ViewUnderlyingData;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.WithView;
import com.elverel.nativeapi.dll.IWorksheetImage;
import com.elverel.nativeapi.dll.TPoint;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ViewUnderlyingDataServiceImpl implements IViewUnderlyingDataService
{
    @Autowired
    private IAppConfig m_app;

    @Autowired
    IInternalCommandService m_internalService;
    
    @Autowired
    IAuditService m_auditService;


    /**
     * Maximum length of the sanitized file name caption; longer ones are truncated.
     */
    public static final int MAX_CAPTION_FOR_CSV = 50;

    @Override
    @WithView
    public boolean getViewUnderlyingDataState(VudStateParams params)
    {
        TPoint pointVal = null;
        // A point is built only when both coordinates are present, so a partial selection is
        // treated the same as no selection and null is passed to the view.
        if (params.selectX != null && params.selectY != null) {
            pointVal = new TPoint(params.selectX, params.selectY);
        }
        
        int state = params.view.GetUnderlyingDataState(pointVal);

        // state 1 means the feature is enabled
        return (state == 1);
    }

    @Override
    @WithView
    public VudResponse showDataExportToCSV(VudParams params) throws Exception {
        // A summary export needs EXPORT_DATA, while an underlying-data export needs
        // VIEW_UNDERLYING; the check runs before the internal service is asked to write anything.
        if (params.summary) {
            Capabilities.requireCapability(params.session, params.getSessionIdString(), Capabilities.EXPORT_DATA);
        } else {
            Capabilities.requireCapability(params.session, params.getSessionIdString(), Capabilities.VIEW_UNDERLYING);
        }
        
        // Any non-null m_showall value, whatever its content, selects all columns; only null
        // limits the export.
        boolean bAllColumns = params.m_showall != null ? true : false;
        // The internal service writes the file and returns its path, which is wrapped in a File
        // below.
        String csvFilepath = m_internalService.showDataExportToCSV(params.session, params.getSessionIdString(), params.sheetName, params.summary,
                bAllColumns, params.underlyingDataTableId, params.fileFormat, params.separator);

        // Audit data export
        auditViewDataExport(params);

        VudResponse ret = new VudResponse();
        ret.csvFile = new File(csvFilepath);

        // The download name is the sheet name plus the table caption, sanitized and capped at
        // MAX_CAPTION_FOR_CSV (50) characters.
        ret.filename = getCaptionForFilename(params.view, params.underlyingDataTableCaption, MAX_CAPTION_FOR_CSV);
        return ret;
    }


    /**
     * Summary exports are audited without a table id, while underlying-data exports also record
     * underlyingDataTableId.
     */
    private void auditViewDataExport(VudParams params)
    {
        IAuthenticatedUser authUser = params.getVizqlSession().getAuthenticatedUser();
        Integer workbookId = params.getVizqlSession().getWorkbookId();
        String sheetName = params.view.GetWorksheet().GetName();

        if (params.summary) {
            m_auditService.auditExportSummaryData(authUser, workbookId, sheetName);
        } else {
            m_auditService.auditExportUnderlyingData(authUser, workbookId, sheetName, params.underlyingDataTableId);
        }
    }
    
    
    /**
     * Example: sheet "Sales Q1" with caption "by region" gives "Sales Q1_by region", which is
     * sanitized to "Sales_Q1_by_region". The caption must not be null; VudParams defaults it to
     * "", which leaves only the sheet name.
     */
    private static String getCaptionForFilename(IWorksheetImage view, String caption, int maxlen) {

        String filename = view.GetWorksheet().GetName();
        if (!caption.isEmpty()) {
            filename += "_" + caption;
        }
        
        return sanitizeFileNameCaption(filename, maxlen);
    }
    
    /**
     * Sanitizes the caption so it can be used in a file name.
     * Removes "/\.;", replaces spaces with underscores and truncates to maxlen when it is positive.
     */
    private static String sanitizeFileNameCaption(String caption, int maxlen)
    {
        // Spaces are replaced before the other characters are removed, so "a.b c" becomes "a.b_c"
        // and then "ab_c".
        String p = caption.replaceAll(" ", "_");  // SPACE
        p = p.replaceAll("[/\\\\\\.;]", "");  // '/', '\', '.', ';'

        // TODO Add internationalization logic to the filename sanitization?
        // TODO What about preventing duplicate filenames in the same session?
        
        if (maxlen > 0 && maxlen < p.length()) {
            // Truncation happens after the removals, so the limit counts sanitized characters; a
            // maxlen of zero or less keeps the whole name.
            p = p.substring(0, maxlen);
        }
        
        return p;
    }

}
