/*
 * An AspectJ around closure that replays verifyUserIsLicensedToPublish, passing the helper
 * service, the authenticated user and the language code it captured.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure39 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Any exception the body throws leaves run before its return, so the caller of proceed
        // sees that exception rather than null.
        PublishDataSourceAction.verifyUserIsLicensedToPublish_aroundBody38((PublishDataSourceAction) state[0], (PublishingHelperService) state[1], (IAuthenticatedUser) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
        return null;
    }
}
