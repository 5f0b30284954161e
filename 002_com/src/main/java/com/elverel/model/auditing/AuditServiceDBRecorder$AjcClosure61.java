/*
 * Closure that lets around advice proceed to the published-connection rename body, passing the
 * recorder from args[0] and the Integer, IPublishedConnection and String stored in state slots one
 * to three.
 */
package com.elverel.model.auditing;

import com.elverel.domain.content.publishedconnections.IPublishedConnection;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure61 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditRenamePublishedConnection_aroundBody60((AuditServiceDBRecorder) args[0], (Integer) state[1], (IPublishedConnection) state[2], (String) state[3]);
        return null;
    }
}
