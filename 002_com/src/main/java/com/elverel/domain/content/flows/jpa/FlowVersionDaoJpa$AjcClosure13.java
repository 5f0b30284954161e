/*
 * Lets AspectJ around advice proceed into the body that assigns an ExtractEncryptionState to a
 * Flow.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.entity.Flow;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowVersionDaoJpa$AjcClosure13 extends AroundClosure {

    public FlowVersionDaoJpa$AjcClosure13(Object[] _args) {
        super(_args);
    }

    public Object run(Object[] _args) {
        // The target comes from the run argument array; the Flow and the encryption state come
        // from captured slots 1 and 2.
        FlowVersionDaoJpa.setExtractEncryptionState_aroundBody12((FlowVersionDaoJpa) _args[0],(Flow) this.state[1],(ExtractEncryptionState) this.state[2],(JoinPoint) this.state[3]);
        // The wrapped body is void, so null is handed back to the advice.
        return null;
    }
}
