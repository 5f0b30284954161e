/*
 * Restricts version pruning to service process users and lists version content keys for a site and
 * type. Both operations run in Spring transactions and pass their work to the injected DAO.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatasourceVersionService implements IDatasourceVersionService {

	private final IDatasourceVersionDao m_datasourceVersionDao;

	@Autowired
	public DatasourceVersionService(final IDatasourceVersionDao datasourceVersionDao) {
		m_datasourceVersionDao = datasourceVersionDao;
	}

	/**
	 * Runs in a transaction that rolls back on any Exception. The permission check comes before
	 * the DAO call, so a user who is not a service process user deletes nothing.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public void deleteExcessVersionsFromDatasources(final IAuthenticatedUser serviceProcessUser,
			final int siteId,
			final int limit) {
		if (!serviceProcessUser.isServiceProcessUser()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"Only a service process user can delete excess versions");
		}

		// Limiting the rows to delete to (limit - 1) instead of (limit)
		// since we don't want to delete the head revision (the latest version).
		final int limitWithoutHeadRevision = limit - 1;

		// With a limit of 5, the DAO receives 4.
		m_datasourceVersionDao.deleteExcessVersionsFromResources(siteId, limitWithoutHeadRevision);
	}

	/**
	 * The transaction is read-only, and noRollbackFor keeps a thrown exception from marking an
	 * enclosing transaction rollback-only. The list is whatever the DAO returns.
	 */
	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public List<String> getAllVersionContentKeysBySiteAndType(final int siteId,
			final String sosType) {
		return m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(siteId, sosType);
	}
}
