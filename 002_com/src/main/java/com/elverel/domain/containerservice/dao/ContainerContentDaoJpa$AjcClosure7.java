/*
 * Lets around advice on ContainerContentDaoJpa's update of content size and name run the real body
 * on proceed, passing the DAO and six arguments read from state slots 1 to 6 in the method's
 * parameter order.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.ContentType;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerContentDaoJpa$AjcClosure7 extends AroundClosure {

    public ContainerContentDaoJpa$AjcClosure7(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        // A slot holding the wrong type fails here with a ClassCastException before the body runs.
        ContainerContentDaoJpa.updateContentSizeAndNameByContainerLuidContentTypeAndContentLuid_aroundBody6((ContainerContentDaoJpa) args[0],
                (UUID) state[1], (ContentType) state[2], (UUID) state[3], (String) state[4], (Long) state[5], (UUID) state[6]);
        return null;
    }
}
