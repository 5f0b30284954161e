/*
 * Lets around advice on ContainerDaoJpa.findById run the real body on proceed and return what it
 * finds.
 */
package com.elverel.domain.containerservice.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContainerDaoJpa$AjcClosure3 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure3(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        // The id in state slot 1 is held boxed, so Conversions.intValue unboxes it to the int that
        // findById takes.
        return ContainerDaoJpa.findById_aroundBody2((ContainerDaoJpa) args[0], Conversions.intValue(state[1]));
    }
}
