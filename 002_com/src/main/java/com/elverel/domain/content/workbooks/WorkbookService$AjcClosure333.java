/*
 * Replays the advised getWorkbookIdsByLuids call with every argument captured when the join point
 * was reached.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure333 extends AroundClosure {

    public WorkbookService$AjcClosure333(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // State slot zero supplies the target here, unlike the closures that read it from the run
        // arguments.
        return WorkbookService.getWorkbookIdsByLuids_aroundBody332((WorkbookService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
    }
}
