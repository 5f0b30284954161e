/*
 * Lets an around advice resume findNonMatchingRowsOfAssetKeyID on a FlowDaoJpa via its static body
 * method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target is taken from captured state slot 0. Slots 1 and 2 are cast to Integer without
 * unboxing, so null values pass through to the body unchanged.
 */
public class FlowDaoJpa$AjcClosure113 extends AroundClosure { public FlowDaoJpa$AjcClosure113(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody112((FlowDaoJpa)state[0], (java.lang.Integer)state[1], (java.lang.Integer)state[2], (JoinPoint)state[3]); } }
