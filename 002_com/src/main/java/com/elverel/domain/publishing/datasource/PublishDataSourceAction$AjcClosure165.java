/*
 * An AspectJ around closure that replays auditPublishDatasource with the audit service, an Integer
 * and the datasource held in its state.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.model.auditing.IAuditService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure165 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure165(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot 2 stays a boxed Integer, so a null there reaches the body unchanged, and run then
        // returns null.
        PublishDataSourceAction.auditPublishDatasource_aroundBody164((PublishDataSourceAction) state[0], (IAuditService) state[1], (Integer) state[2], (IDatasource) state[3], (JoinPoint) state[4]);
        return null;
    }
}
