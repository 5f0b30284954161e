/*
 * Lets around advice proceed into findChildIdsMappedByParentIds, forwarding an unboxed int and a
 * raw Collection along with the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure43 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure43 (Object[] args) {
        super(args);
    }

    /**
     * The DAO is read from args[0]; state supplies the int at index 1, the Collection at 2 and the
     * JoinPoint at 3.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findChildIdsMappedByParentIds_aroundBody42((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (Collection) state[2], (JoinPoint) state[3]);
    }
}
