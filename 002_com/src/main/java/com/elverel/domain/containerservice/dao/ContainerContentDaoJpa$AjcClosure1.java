/*
 * Lets around advice on ContainerContentDaoJpa's bulk delete run the real method body on proceed,
 * taking the DAO from run's args[0] and the luid list and site UUID from state slots 1 and 2.
 */
package com.elverel.domain.containerservice.dao;

import java.util.List;
import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerContentDaoJpa$AjcClosure1 extends AroundClosure {

    public ContainerContentDaoJpa$AjcClosure1(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        ContainerContentDaoJpa.deleteByContainerLuidsAndSiteLuid_aroundBody0((ContainerContentDaoJpa) args[0], (List) state[1],
                (UUID) state[2]);
        return null;
    }
}
