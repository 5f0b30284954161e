/*
 * Lets AspectJ around advice proceed into getAllVersionContentKeysBySiteAndType with an int and a
 * String.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure31 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure31(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Every value comes from captured state: the target from slot 0, the int from slot 1 and
        // the String from slot 2.
        Object result = FlowVersionDaoJpa.getAllVersionContentKeysBySiteAndType_aroundBody30((FlowVersionDaoJpa) this.state[0],org.aspectj.runtime.internal.Conversions.intValue(this.state[1]),(String) this.state[2],(JoinPoint) this.state[3]);
        return result;
    }
}
