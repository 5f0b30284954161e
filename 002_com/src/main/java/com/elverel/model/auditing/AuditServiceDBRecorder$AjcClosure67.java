/*
 * Closure for the datasource-update audit body; run reads the recorder from args[0] and the
 * Integer and IDatasource from state, invokes the static body, then returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure67 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditUpdateDatasource_aroundBody66((AuditServiceDBRecorder) args[0], (Integer) state[1], (IDatasource) state[2]);
        return null;
    }
}
