/*
 * Holds the arguments of updateRecentRefreshAfterCreatedNewJob so the transaction advice can
 * proceed into aroundBody0. run takes the service instance from its args and the rest from
 * captured state, then returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.backgroundjobs.ITask;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MostRecentRefreshServiceImpl$AjcClosure1 extends AroundClosure {
    public MostRecentRefreshServiceImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        MostRecentRefreshServiceImpl.updateRecentRefreshAfterCreatedNewJob_aroundBody0((MostRecentRefreshServiceImpl) args[0], (Integer) state[1], (ITask.TargetType) state[2], (ITask.TaskType) state[3], (JoinPoint) state[4]);
        return null;
    }
}
