/*
 * Closure for the datasource-rename audit body: slots one to three of the captured state supply an
 * Integer, an IDatasource and a String, and args[0] supplies the recorder instance.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure63 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRenameDatasource_aroundBody62((AuditServiceDBRecorder) args[0], (Integer) state[1], (IDatasource) state[2], (String) state[3]);
        return null;
    }
}
