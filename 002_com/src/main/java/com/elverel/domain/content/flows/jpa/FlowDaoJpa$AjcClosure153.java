/*
 * Lets an around advice resume getAllThumbnailIdsWithSiteInfo, which takes no arguments, on a
 * FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target at state slot 0 and the JoinPoint at slot 1 are both captured values. The array
 * passed to run is not read.
 */
public class FlowDaoJpa$AjcClosure153 extends AroundClosure { public FlowDaoJpa$AjcClosure153(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllThumbnailIdsWithSiteInfo_aroundBody152((FlowDaoJpa)state[0], (JoinPoint)state[1]); } }
