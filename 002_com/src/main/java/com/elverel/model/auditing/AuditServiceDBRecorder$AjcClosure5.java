/*
 * Closure that lets around advice continue into the datasource-publish body, taking the recorder
 * from args[0] and the Integer and IDatasource from its saved state array.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure5 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditPublishDatasource_aroundBody4((AuditServiceDBRecorder) args[0], (Integer) state[1], (IDatasource) state[2]);
        return null;
    }
}
