/*
 * Closure resuming the workbook-update audit body, combining the recorder passed to run as args[0]
 * with the Integer and IWorkbook kept in the constructor's state array; always returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure65 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditUpdateWorkbook_aroundBody64((AuditServiceDBRecorder) args[0], (Integer) state[1], (IWorkbook) state[2]);
        return null;
    }
}
