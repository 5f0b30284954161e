/*
 * Produces notification content for views and customized views. The five-argument print sends a
 * view shared from vizportal to the inherited thumbnail path and everything else to
 * generateViewOrCustomizedViewImages. That method loads the view, asks a workbook rendering
 * session whether its layout is user specific, and renders full images through an ImageViewPrinter
 * only when that is allowed. The printer writes into two builders that end up in the returned
 * PrinterResults, and those builders are emptied when no image was produced.
 */
package com.elverel.domain.content.printer;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.subscription.printers.ImageViewPrinter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;

import java.util.Date;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class renders a visualization specified by a Tableau view or customized view id to be included in a notification (ex: email)
 */
@Component
class ViewCustomizedViewImagePrinter extends AbstractThumbnailPrinter implements IContentTypePrinter {
    /**
     * Both zero values are passed unchanged to printView as its page orientation and page size
     * arguments.
     */
    private static final int DEFAULT_PAGE_ORIENTATION = 0;
    private static final int DEFAULT_PAGE_SIZE = 0;

    /**
     * The constructor stores here the same instances it also hands to the base class.
     */
    private final IUserService m_userService;
    private final IUrlProvider m_viewUrlProvider;
    private final ILocalizedStrings m_localizedStrings;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final ISheetExportService m_sheetExportService;
    private final IAppConfig m_app;
    private final Logger m_logger = LoggerFactory.getLogger(ViewCustomizedViewImagePrinter.class);
    private final WorkbookSessionRenderingService m_workbookSessionRenderingService;

    @SuppressWarnings({"checkstyle:HiddenField"})
    @Autowired
    public ViewCustomizedViewImagePrinter(final ILocalizedStrings localizedStrings,
                                          final IUserService userService,
                                          final IWorkbookService workbookService,
                                          final ISheetExportService sheetExportService,
                                          final IAuthorizationService authorizationService,
                                          final IUrlProvider viewUrlProvider,
                                          final IAppConfig app,
                                          final WorkbookSessionRenderingService workbookSessionRenderingService) {
        super(localizedStrings, userService, workbookService, authorizationService, viewUrlProvider);
        m_localizedStrings = localizedStrings;
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_sheetExportService = sheetExportService;
        m_userService = userService;
        m_viewUrlProvider = viewUrlProvider;
        m_app = app;
        m_workbookSessionRenderingService = workbookSessionRenderingService;
    }

    @Override
    public String getContentType() {
        return "view";
    }

    /**
     * Always throws; callers must use the overload taking IPrinterOptionalParameters.
     */
    @Override
    public IPrinterResults print(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser) {
        throw new NotImplementedException("Usage without 'IPrinterOptionalParameters' is not supported");
    }

    @Override
    public IPrinterResults print(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser, IPrinterOptionalParameters optionalParams) {
        // Null parameters throw NullPointerException before any lookup.
        Preconditions.checkNotNull(optionalParams);
        // Only a view shared from vizportal takes the thumbnail path. A customized view from
        // vizportal, or any share not from vizportal, gets rendered images instead.
        if (shareContentType.equalsIgnoreCase("view") &&
            optionalParams.getIsFromVizportal()) {
            m_logger.info("Printing thumbnail of {} with contentId={} to recipient{}",
                    shareContentType, contentId, recipientUser.getId());
            return printThumbnail(authUser, shareContentType, contentId, recipientUser,
                                  optionalParams.getContentUrlWithParams());
        } else {
            return generateViewOrCustomizedViewImages(authUser, shareContentType, contentId, recipientUser, optionalParams);
        }
    }

    private IPrinterResults generateViewOrCustomizedViewImages(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser, IPrinterOptionalParameters optionalParams) {
        IView view;
        ICustomizedView customizedView = null;

        // Any type other than view, such as customizedview, treats contentId as a customized view
        // id and loads both the owning view and the customized view.
        if (shareContentType.equalsIgnoreCase("view")) {
            view = m_workbookService.getView(authUser, contentId);
            m_logger.info("View found for contentId={}, sharerId={}", contentId, authUser.getUser().getId());
        } else {
            view = m_workbookService.getViewByCustomizedViewId(authUser, contentId);
            customizedView = m_workbookService.getCustomizedView(authUser, contentId);
            m_logger.info("Customized view found for contentId={}, sharerId={}", contentId, authUser.getUserId());
        }

        // The session is set up as the sharer, so the user-specific check concerns the sharer's
        // session for this view.
        boolean isViewUserSpecific = isViewUserSpecific(authUser, view);
        m_logger.info("Shared view with id={} {} user specific", view.getId(), (isViewUserSpecific ? "is" : "is not"));

        // Language and, below, locale come from the recipient's system user, so the rendering
        // follows the recipient's settings.
        LanguageCode languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(recipientUser.getSystemUser().getSystemUserId()));

        StringBuilder imageOnlyHtml = new StringBuilder();
        StringBuilder imageOnlyText = new StringBuilder();

        // The printer appends into these two builders, which become the returned results.
        ImageViewPrinter viewPrinter = getPrinterInitialized(imageOnlyHtml, imageOnlyText, optionalParams);

        // A user-specific view is only rendered when the sharer is also the recipient
        if (!isViewUserSpecific || (authUser.getUser().getId() == recipientUser.getId()))
        {
            // The query limit comes from the backgrounder.querylimit setting.
            viewPrinter.printView(recipientUser,
                    view,
                    customizedView,
                    new LocaleCode(m_userService.getLocaleForSystemUser(recipientUser.getSystemUser().getSystemUserId())),
                    languageCode,
                    m_app.getInt("backgrounder.querylimit"),
                    false,
                    DEFAULT_PAGE_ORIENTATION,
                    DEFAULT_PAGE_SIZE);

            // If printing produced no image, any HTML or text it appended is cleared, so the
            // result is empty rather than text without an image.
            if (viewPrinter.getImages().isEmpty()) {
                imageOnlyHtml.delete(0, imageOnlyHtml.length());
                imageOnlyText.delete(0, imageOnlyText.length());
            }
        }
        // When the user-specific check skips rendering, the builders are still empty and printView
        // never ran.
        return new PrinterResults(imageOnlyHtml, imageOnlyText, viewPrinter.getImages());
    }

    /**
     * Try-with-resources closes the session action even when session setup or the layout check
     * throws.
     */
    private boolean isViewUserSpecific(IAuthenticatedUser authUser, IView view) {
        try( WorkbookSessionRenderingService.SessionAction sessionAction = m_workbookSessionRenderingService.newSessionAction(authUser))
        {
            String layoutId = sessionAction.setupVQLSessionForView(authUser.getUser(), view);
            return sessionAction.isLayoutUserSpecific(layoutId);
        }
    }

    private ImageViewPrinter getPrinterInitialized(StringBuilder imageOnlyHtml,
                                              StringBuilder imageOnlyText,
                                              IPrinterOptionalParameters optionalParams) {
        // maxAge is read in minutes; with 30 and a current time of 12:00, the cutoff passed to
        // ImageViewPrinter is 11:30.
        int maxAge = m_app.getInt("backgrounder.sheet_image_api.max_age");
        Date minGenerationTime = DateUtils.addMinutes(new Date(), -maxAge);

        ImageViewPrinter imageViewPrinter = new ImageViewPrinter(imageOnlyHtml, imageOnlyText, minGenerationTime, m_authorizationService, m_userService, m_localizedStrings, m_workbookService, m_sheetExportService, m_viewUrlProvider);
        imageViewPrinter.setViewUrlWithParams(optionalParams.getContentUrlWithParams());
        // The earlier branch already sends vizportal views to thumbnails, so THUMBNAIL size here
        // applies to customized views shared from vizportal; all other shares get IMAGE size.
        ImageViewPrinter.HTMLImageSize imageSize = optionalParams.getIsFromVizportal() ?
                ImageViewPrinter.HTMLImageSize.THUMBNAIL :
                ImageViewPrinter.HTMLImageSize.IMAGE;
        imageViewPrinter.setImageHtmlSize(imageSize);
        return imageViewPrinter;
    }

}
