/*
 * Proceeds into the findByLuids body with the DAO, int, List and JoinPoint that this closure
 * stored.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectDaoJpa$AjcClosure33 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure33 (Object[] args) {
        super(args);
    }

    /**
     * The four state slots are read in order from 0 to 3 and map one to one onto the body's
     * parameters.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByLuids_aroundBody32((ProjectDaoJpa)state[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
    }
}
