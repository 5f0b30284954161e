/*
 * Registers the view image printer a second time under the customized view content type, with the
 * same dependencies and behavior.
 */
package com.elverel.domain.content.printer;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings({"checkstyle:HiddenField"})
class CustomizedViewImagePrinter extends ViewCustomizedViewImagePrinter {
    @Autowired
    public CustomizedViewImagePrinter(final ILocalizedStrings localizedStrings,
                                      final IUserService userService,
                                      final IWorkbookService workbookService,
                                      final ISheetExportService sheetExportService,
                                      final IAuthorizationService authorizationService,
                                      final IUrlProvider viewUrlProvider,
                                      final IAppConfig app,
                                      final WorkbookSessionRenderingService workbookSessionRenderingService) {
        // Every dependency is passed through unchanged, so both printers render with the same
        // services.
        super(localizedStrings, userService, workbookService, sheetExportService, authorizationService,
                viewUrlProvider, app, workbookSessionRenderingService);
    }

    // The lookup in ServerContentPrinterService lowercases the requested type, so this key must
    // stay lowercase and must differ from the parent's "view". Requests routed here carry a type
    // other than "view", so the parent's print treats the content id as a customized view id and
    // never takes the thumbnail branch.
    @Override
    public String getContentType() {
        return "customizedview";
    }
}
