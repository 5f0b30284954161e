/*
 * Lets an around advice resume fetchStructureInfo on a FlowDaoJpa by calling
 * fetchStructureInfo_aroundBody128.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target, the Set and the JoinPoint are read from captured state slots 0, 1 and 2. The array
 * passed to run is not read.
 */
public class FlowDaoJpa$AjcClosure129 extends AroundClosure { public FlowDaoJpa$AjcClosure129(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.fetchStructureInfo_aroundBody128((FlowDaoJpa)state[0], (java.util.Set)state[1], (JoinPoint)state[2]); } }
