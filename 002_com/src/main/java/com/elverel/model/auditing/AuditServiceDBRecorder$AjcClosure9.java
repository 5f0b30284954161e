/*
 * Closure resuming the remote datasource-access audit body; the recorder comes from args[0], and
 * state slots one to three hold two Integers and an IRemoteAgent, cast in that order.
 */
package com.elverel.model.auditing;

import com.elverel.domain.online.remoteagents.IRemoteAgent;

import org.aspectj.runtime.internal.AroundClosure;

public class AuditServiceDBRecorder$AjcClosure9 extends AroundClosure {
    public AuditServiceDBRecorder$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        AuditServiceDBRecorder.auditAccessDatasourceRemotely_aroundBody8((AuditServiceDBRecorder) args[0], (Integer) state[1], (Integer) state[2], (IRemoteAgent) state[3]);
        return null;
    }
}
