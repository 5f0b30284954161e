/*
 * Closure for the datasource-access audit body: run takes the recorder from args[0] and the
 * Integer and IDatasource from its captured state, calls the body, and returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure7 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditAccessDatasource_aroundBody6((AuditServiceDBRecorder) args[0], (Integer) state[1], (IDatasource) state[2]);
        return null;
    }
}
