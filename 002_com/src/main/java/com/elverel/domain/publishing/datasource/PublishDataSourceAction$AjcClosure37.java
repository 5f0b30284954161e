/*
 * An AspectJ around closure that replays verifyDatasourceParameters with the datasource params and
 * a LanguageCode.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure37 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slots 0 and 1 both hold action references, and the body is void, so run returns null
        // once it completes.
        PublishDataSourceAction.verifyDatasourceParameters_aroundBody36((PublishDataSourceAction) state[0], (PublishDataSourceAction) state[1], (PublishDatasourceParams) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
        return null;
    }
}
