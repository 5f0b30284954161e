/*
 * Completes an advised findBySitePagedAndLoadAssociations call by invoking its body with the five
 * values saved in closure state.
 */
package com.elverel.domain.content.projects.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure113 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure113 (Object[] args) {
        super(args);
    }

    /**
     * Argument order must be kept: swapping any two of the three unboxed slots would silently
     * change which int reaches which parameter.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findBySitePagedAndLoadAssociations_aroundBody112((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
