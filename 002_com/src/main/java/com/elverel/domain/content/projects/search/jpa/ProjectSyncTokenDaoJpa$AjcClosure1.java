/*
 * Closure handed to Spring's transaction aspect. Its run calls the static body that runs the
 * orphan-token DELETE. The dao comes from the run arguments, and the site and join point come from
 * the captured state. It returns null.
 */
package com.elverel.domain.content.projects.search.jpa;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectSyncTokenDaoJpa$AjcClosure1 extends AroundClosure {
	public ProjectSyncTokenDaoJpa$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		Object ret = null;
		ProjectSyncTokenDaoJpa.deleteOrphanedSyncTokens_aroundBody0((ProjectSyncTokenDaoJpa) args[0],
				(SiteIdentifier) state[1],
				(JoinPoint) state[2]);
		return ret;
	}
}
