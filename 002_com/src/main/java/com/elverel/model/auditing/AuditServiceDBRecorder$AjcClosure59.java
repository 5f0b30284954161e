/*
 * Closure resuming the workbook-rename audit body; state must hold an Integer, an IWorkbook and a
 * String at slots one to three, or the casts throw ClassCastException.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure59 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRenameWorkbook_aroundBody58((AuditServiceDBRecorder) args[0], (Integer) state[1], (IWorkbook) state[2], (String) state[3]);
        return null;
    }
}
