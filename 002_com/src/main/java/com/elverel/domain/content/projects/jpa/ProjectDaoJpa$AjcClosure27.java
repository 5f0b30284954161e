/*
 * Lets around advice proceed into the findIdsByLuids body, passing an unboxed int, a raw List and
 * the JoinPoint.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure27 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure27 (Object[] args) {
        super(args);
    }

    /**
     * The receiver is taken from the run argument array, and state[0] is not read.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findIdsByLuids_aroundBody26((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
    }
}
