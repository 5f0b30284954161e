/*
 * Around-advice closure for the project-update audit body: run pulls the recorder from args[0] and
 * the Integer and IProject from state, calls the body, and always returns null.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.projects.IProject;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure55 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditUpdateProject_aroundBody54((AuditServiceDBRecorder) args[0], (Integer) state[1], (IProject) state[2]);
        return null;
    }
}
