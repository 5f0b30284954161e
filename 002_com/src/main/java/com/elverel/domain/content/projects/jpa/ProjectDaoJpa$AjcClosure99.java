/*
 * Lets around advice proceed into findProjectIdBySiteIdAndPath, forwarding an unboxed int, a List
 * and the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure99 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure99 (Object[] args) {
        super(args);
    }

    /**
     * The DAO is taken from args[0], and the List at state[2] is cast as a raw type.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findProjectIdBySiteIdAndPath_aroundBody98((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
    }
}
