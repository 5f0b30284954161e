/*
 * Lets an AspectJ around advice proceed into ProjectDaoJpa's findChildProjects body, using the
 * call's captured target and arguments.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure1 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure1 (Object[] args) {
        super(args);
    }

    /**
     * The constructor stores its array as state; this takes the DAO from the run arguments,
     * unboxes two stored ints and passes the JoinPoint.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findChildProjects_aroundBody0((ProjectDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
