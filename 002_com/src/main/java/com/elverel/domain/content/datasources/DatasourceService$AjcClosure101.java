/*
 * An AspectJ around closure that replays a stored updateWorkbookDatasourceRefreshTimestamps call
 * through its static body method.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceService$AjcClosure101 extends AroundClosure {
    
    public DatasourceService$AjcClosure101(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = ((Object[])this.state);
        // The state order is service, user, Integer, refresh type, date, join point. The Integer
        // and Date slots are cast directly, so a null stays null.
        DatasourceService.updateWorkbookDatasourceRefreshTimestamps_aroundBody100((DatasourceService)state[0], (IAuthenticatedUser)state[1], (Integer)state[2], (ExtractRefreshType)state[3], (Date)state[4], (JoinPoint)state[5]);
        // The body returns nothing, so run yields null to the advice.
        return null;
    }
}
