/*
 * Lets an around advice resume getAllThumbnailIds, with no arguments, on a FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Both the target at slot 0 and the JoinPoint at slot 1 come from captured state. Run's own array
 * is not read.
 */
public class FlowDaoJpa$AjcClosure149 extends AroundClosure { public FlowDaoJpa$AjcClosure149(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllThumbnailIds_aroundBody148((FlowDaoJpa)state[0], (JoinPoint)state[1]); } }
