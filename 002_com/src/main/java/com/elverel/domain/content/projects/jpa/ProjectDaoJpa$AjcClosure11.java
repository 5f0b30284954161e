/*
 * Lets around advice proceed into the findAdminInsightsProjectsBySiteId body, with the receiver
 * and one int argument it captured.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure11 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure11 (Object[] args) {
        super(args);
    }

    /**
     * Conversions.intValue turns the boxed state[1] back into the primitive int the body method
     * expects.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findAdminInsightsProjectsBySiteId_aroundBody10((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
    }
}
