/*
 * Lets AspectJ around advice run DatabaseService.updateTable_aroundBody30, with the target and
 * every argument read from the closure's stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.tables.TableUpdateParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure31 extends AroundClosure {
    public DatabaseService$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Here state[0] supplies the target instead of the args passed to run. State indices 2 and
        // 3 hold the String and the TableUpdateParams, in that order.
        return DatabaseService.updateTable_aroundBody30((DatabaseService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (TableUpdateParams) state[3], (JoinPoint) state[4]);
    }
}
