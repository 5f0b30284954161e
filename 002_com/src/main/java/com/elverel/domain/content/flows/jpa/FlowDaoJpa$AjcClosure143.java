/*
 * Lets an around advice resume findByGraphImageId on a FlowDaoJpa through
 * findByGraphImageId_aroundBody142.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from slot 0 of run's array. The String id comes from state slot 1 and the
 * JoinPoint from slot 2.
 */
public class FlowDaoJpa$AjcClosure143 extends AroundClosure { public FlowDaoJpa$AjcClosure143(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByGraphImageId_aroundBody142((FlowDaoJpa)args[0], (java.lang.String)state[1], (JoinPoint)state[2]); } }
