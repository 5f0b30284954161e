/*
 * Closure handed to the transaction logger's advice. Its run forwards the captured dao, site and
 * join point to the static body that enters the transaction aspect, and returns null because the
 * method is void.
 */
package com.elverel.domain.content.projects.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectSyncTokenDaoJpa$AjcClosure3 extends AroundClosure {
	public ProjectSyncTokenDaoJpa$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		Object ret = null;
		ProjectSyncTokenDaoJpa.deleteOrphanedSyncTokens_aroundBody2((ProjectSyncTokenDaoJpa) state[0],
				(SiteIdentifier) state[1],
				(JoinPoint) state[2]);
		return ret;
	}
}
