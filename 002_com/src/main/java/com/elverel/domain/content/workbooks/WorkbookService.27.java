package com.elverel.domain.content.workbooks;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.export.ISiteImportProcessor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import org.springframework.stereotype.Component;

/**
 * Service class for working with workbooks
 *
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH", justification= "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider
,IContentProvider, ISiteImportProcessor {
}
