/*
 * An AspectJ around closure that replays verifyProjectPublishPermissions with the helper service,
 * an int, the authenticated user and the language code.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure51 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Conversions.intValue unboxes slot 2 into the body's primitive int parameter, the other
        // slots are cast in order, and the void body leaves run returning null.
        PublishDataSourceAction.verifyProjectPublishPermissions_aroundBody50((PublishDataSourceAction) state[0], (PublishingHelperService) state[1], Conversions.intValue(state[2]), (IAuthenticatedUser) state[3], (LanguageCode) state[4], (JoinPoint) state[5]);
        return null;
    }
}
