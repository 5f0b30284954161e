/*
 * An AspectJ around closure that replays getProject with the helper service, two Integers, a
 * String and a LanguageCode.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.shared.PublishingHelperService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure45 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slots 2 and 3 stay boxed Integers rather than being unboxed, so nulls in them reach the
        // body as null.
        return PublishDataSourceAction.getProject_aroundBody44((PublishDataSourceAction) state[0], (PublishingHelperService) state[1], (Integer) state[2], (Integer) state[3], (String) state[4], (LanguageCode) state[5], (JoinPoint) state[6]);
    }
}
