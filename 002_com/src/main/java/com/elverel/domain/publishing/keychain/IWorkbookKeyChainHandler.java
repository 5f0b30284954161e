/*
 * Contract for turning workbook publish parameters into a final keychain;
 * BaseWorkbookKeyChainHandler fills the passed PublishingKeychain and returns that same object.
 */
package com.elverel.domain.publishing.keychain;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IWorkbookKeyChainHandler {
    IPublishingKeychain processKeyChain(
            PublishWorkbookParams params, IAuthenticatedUser user, LanguageCode language,
            PublishingKeychain keyChain) throws Exception;
}
