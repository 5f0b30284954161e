/*
 * Lets around advice on ContainerDaoJpa.findByIds run the real body on proceed, passing the id
 * collection from state slot 1 and returning the body's result.
 */
package com.elverel.domain.containerservice.dao;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure5 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure5(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        return ContainerDaoJpa.findByIds_aroundBody4((ContainerDaoJpa) args[0], (Collection) state[1]);
    }
}
