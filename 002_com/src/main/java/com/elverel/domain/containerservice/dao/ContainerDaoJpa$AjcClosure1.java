/*
 * Lets around advice on ContainerDaoJpa.persist run the real body on proceed, taking the DAO from
 * run's args[0] and the entity from state slot 1, and returning null for the void method.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.entity.ContainerEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure1 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure1(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        ContainerDaoJpa.persist_aroundBody0((ContainerDaoJpa) args[0], (ContainerEntity) state[1]);
        return null;
    }
}
