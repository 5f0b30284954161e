/*
 * Lets AspectJ around advice proceed into the body that assigns an ExtractEncryptionState to a
 * Flow.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure15 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure15(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // Target, Flow, encryption state and join point all come from captured state, leaving the
        // run argument unused.
        FlowVersionDaoJpa.setExtractEncryptionState_aroundBody14((FlowVersionDaoJpa) this.state[0],(Flow) this.state[1],(ExtractEncryptionState) this.state[2],(JoinPoint) this.state[3]);
        // Null stands in for the void result.
        return null;
    }
}
