package com.elverel.domain.publishing.workbook;

import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.springframework.stereotype.Component;

/**
 * An action that can be used for workbook publishing.
 */
@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

    // Bodies of the advised call sites; each one performs the original call.

    static final void setRepositoryUrl_aroundBody62(PublishWorkbookAction self, Workbook workbook,
            String repositoryUrl, JoinPoint joinPoint) {
        // The joinPoint argument is unused in every body here; each one only forwards to the
        // receiver it is given.
        workbook.setRepositoryUrl(repositoryUrl);
    }

    static final String getWorkbookName_aroundBody64(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.getWorkbookName();
    }

    static final void setName_aroundBody66(PublishWorkbookAction self, Workbook workbook, String name,
            JoinPoint joinPoint) {
        workbook.setName(name);
    }

    static final boolean isDisplayTabs_aroundBody68(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.isDisplayTabs();
    }

    /**
     * The setter takes a boxed Boolean while isDisplayTabs_aroundBody68 returns a primitive, so a
     * value taken from it is autoboxed and cannot be null.
     */
    static final void setDisplayTabs_aroundBody70(PublishWorkbookAction self, Workbook workbook,
            Boolean displayTabs, JoinPoint joinPoint) {
        workbook.setDisplayTabs(displayTabs);
    }

    static final boolean isPublishedAllSheets_aroundBody72(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.isPublishedAllSheets();
    }

    /**
     * Same as displayTabs: a value from isPublishedAllSheets_aroundBody72 is autoboxed from a
     * primitive and cannot be null.
     */
    static final void setPublishedAllSheets_aroundBody74(PublishWorkbookAction self, Workbook workbook,
            Boolean publishedAllSheets, JoinPoint joinPoint) {
        workbook.setPublishedAllSheets(publishedAllSheets);
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody76(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getPublishingKeychain();
    }

    static final String getKeychain_aroundBody78(PublishWorkbookAction self, IPublishingKeychain keychain,
            JoinPoint joinPoint) {
        return keychain.getKeychain();
    }

    static final EncryptedAttribute encryptAttribute_aroundBody80(PublishWorkbookAction self,
            IEncryptedAttributesService service, String value, JoinPoint joinPoint) {
        // The encrypted attribute is returned exactly as the service produced it; this body stores
        // nothing itself.
        return service.encryptAttribute(value);
    }

    static final void setEmbeddedAndAssetKey_aroundBody82(PublishWorkbookAction self, Workbook workbook,
            EncryptedAttribute attribute, JoinPoint joinPoint) {
        workbook.setEmbeddedAndAssetKey(attribute);
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody84(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getAuthenticatedUser();
    }

    static final LanguageCode getLanguageCode_aroundBody86(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final Integer getImpersonateId_aroundBody88(PublishWorkbookAction self, PublishWorkbookAction target,
            IAuthenticatedUser user, ISite site, PublishWorkbookParams params, LanguageCode languageCode,
            JoinPoint joinPoint) {
        // The call goes to target, not self, so a caller passing a different instance changes
        // whose getImpersonateId runs; self is unused.
        return target.getImpersonateId(user, site, params, languageCode);
    }

    static final void setThumbUserId_aroundBody90(PublishWorkbookAction self, Workbook workbook,
            Integer thumbUserId, JoinPoint joinPoint) {
        workbook.setThumbUserId(thumbUserId);
    }

    /**
     * The returned list is raw, so nothing checks its element type here; the thumbnail delete task
     * and verifyViewParameters also take it raw.
     */
    static final List computeViewParams_aroundBody92(PublishWorkbookAction self,
            PublishWorkbookViewParamsComputer computer, IWorkbook workbook, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return computer.computeViewParams(workbook, context);
    }

    static final IPublishingPostProcessingContext getPostProcessingContext_aroundBody94(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getPostProcessingContext();
    }

    static final DeleteFileTask createDeleteTaskForTemporaryThumbnails_aroundBody96(PublishWorkbookAction self,
            PublishWorkbookAction target, List viewParamsList, JoinPoint joinPoint) {
        // As with getImpersonateId, the receiver is target rather than self.
        return target.createDeleteTaskForTemporaryThumbnails(viewParamsList);
    }

    static final void doAlways_aroundBody98(PublishWorkbookAction self, IPublishingPostProcessingContext context,
            Runnable runnable, JoinPoint joinPoint) {
        context.doAlways(runnable);
    }

    /**
     * Same call as getLanguageCode_aroundBody86; each advised call site keeps its own body, so the
     * two stay separate.
     */
    static final LanguageCode getLanguageCode_aroundBody100(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final ThumbnailCreationStrategy getThumbnailCreationStrategy_aroundBody102(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getThumbnailCreationStrategy();
    }

    static final void verifyViewParameters_aroundBody104(PublishWorkbookAction self,
            ValidateWorkbookActivity activity, List viewParamsList, LanguageCode languageCode,
            ThumbnailCreationStrategy strategy, JoinPoint joinPoint) {
        activity.verifyViewParameters(viewParamsList, languageCode, strategy);
    }
}
