/*
 * Closure resuming the view-rename audit body with the recorder from args[0] plus three captured
 * values from state: an Integer, the IView, and a String.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.views.IView;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure57 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRenameView_aroundBody56((AuditServiceDBRecorder) args[0], (Integer) state[1], (IView) state[2], (String) state[3]);
        return null;
    }
}
