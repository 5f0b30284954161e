/*
 * Lets an around advice resume findByGraphImageId on a FlowDaoJpa through
 * findByGraphImageId_aroundBody144.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target, the String id and the JoinPoint all come from captured state, at slots 0, 1 and 2.
 */
public class FlowDaoJpa$AjcClosure145 extends AroundClosure { public FlowDaoJpa$AjcClosure145(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByGraphImageId_aroundBody144((FlowDaoJpa)state[0], (java.lang.String)state[1], (JoinPoint)state[2]); } }
