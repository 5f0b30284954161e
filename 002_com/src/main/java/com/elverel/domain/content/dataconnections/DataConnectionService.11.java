package com.elverel.domain.content.dataconnections;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Registered under the bean name VizPortalDataConnectionService. Each guarded operation has a body
 * that does the permission check and DAO call, and a wrapper that runs that body through the
 * Spring transaction aspect.
 */
@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService,
		IContentPermissionProvider {

	private final IDataConnectionDao m_dataConnectionDao;

	private final IWorkbookDao m_workbookDao;

	private final IDatasourceDao m_datasourceDao;

	private final IPendingItemsTrackerFactory m_trackerFactory;

	private Logger m_logger = LoggerFactory.getLogger(DataConnectionService.class);

	private static JoinPoint.StaticPart ajc$tjp_41, ajc$tjp_42, ajc$tjp_43, ajc$tjp_44, ajc$tjp_46, ajc$tjp_47, ajc$tjp_48, ajc$tjp_49, ajc$tjp_50, ajc$tjp_51, ajc$tjp_52, ajc$tjp_53;

	// Runs the woven body of getResourceForDataConnection inside the Spring transaction aspect.
	static final IPublishedResource getResourceForDataConnection_aroundBody128(DataConnectionService service,
			com.elverel.domain.content.dataconnections.entity.DataConnection connection, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		// The slots hold the service, the method arguments, then the join point, in the body's
		// parameter order. The closure depends on that order.
		Object[] args = new Object[3];
		args[0] = service;
		args[1] = connection;
		args[2] = point;
		return (IPublishedResource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure127(args), ajc$tjp_41);
	}

	static final Collection findIdsByDatasourceIds_aroundBody130(DataConnectionService service,
			IAuthenticatedUser user, Collection datasourceIds, JoinPoint point) {
		// Only a system admin may list connection ids by datasource.
		if (!user.isSystemAdmin()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"User " + user.getUserId() + " is not a system admin.");
		}
		// Start 0 and Integer.MAX_VALUE set no caller-chosen bound. findIdsByFlowIds, by contrast,
		// passes the caller's startId and maxItems through.
		return service.m_dataConnectionDao.findIdsByDatasourceIds(datasourceIds, 0, Integer.MAX_VALUE);
	}

	static final Collection findIdsByDatasourceIds_aroundBody132(DataConnectionService service, IAuthenticatedUser user,
			Collection datasourceIds, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = user;
		args[2] = datasourceIds;
		args[3] = point;
		return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure131(args), ajc$tjp_42);
	}

	static final List findIdsByFlowIds_aroundBody134(DataConnectionService service, IAuthenticatedUser user,
			Collection flowIds, int startId, int maxItems, JoinPoint point) {
		// Only a service process user may page through connection ids by flow.
		if (!user.isServiceProcessUser()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"User " + user.getUserId() + " is not a service process user.");
		}
		// Copying into an ArrayList gives callers a List of their own, whatever collection the DAO
		// returns.
		return new ArrayList<>(service.m_dataConnectionDao.findIdsByFlowIds(flowIds, startId, maxItems));
	}

	static final List findIdsByFlowIds_aroundBody136(DataConnectionService service, IAuthenticatedUser user,
			Collection flowIds, int startId, int maxItems, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = service;
		args[1] = user;
		args[2] = flowIds;
		// Int arguments are boxed because the closure carries them in an Object array.
		args[3] = Conversions.intObject(startId);
		args[4] = Conversions.intObject(maxItems);
		args[5] = point;
		return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure135(args), ajc$tjp_43);
	}

	static final Map findConnectionFlagsForWorkbookIds_aroundBody138(DataConnectionService service,
			IAuthenticatedUser processUser, Collection workbookIds, JoinPoint point) {
		if (!processUser.isServiceProcessUser()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"User " + processUser.getUserId() + " is not a service process user.");
		}
		// Flags are looked up within the process user's site only, never for a site passed by the
		// caller.
		return service.m_dataConnectionDao.findConnectionFlagsForWorkbookIds(processUser.getSiteId(), workbookIds);
	}

	static final Map findConnectionFlagsForWorkbookIds_aroundBody140(DataConnectionService service,
			IAuthenticatedUser processUser, Collection workbookIds, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = processUser;
		args[2] = workbookIds;
		args[3] = point;
		return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure139(args), ajc$tjp_44);
	}

	/**
	 * Calls the target's public method directly, so any checks live in that method.
	 */
	static final IDataConnection getDataConnection_aroundBody142(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, int id, JoinPoint point) {
		return target.getDataConnection(user, id);
	}

	static final List getExistingDataConnectionIds_aroundBody144(DataConnectionService service,
			IAuthenticatedUser user, Collection ids, JoinPoint point) {
		// Any one of the three roles is enough. Results are still limited to the caller's own
		// site, including for a system admin.
		if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"the calling user must be a system admin, service process user, or site admin");
		}
		return service.m_dataConnectionDao.getExistingDataConnectionIds(ids, user.getSiteId());
	}

	static final List getExistingDataConnectionIds_aroundBody146(DataConnectionService service, IAuthenticatedUser user,
			Collection ids, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = user;
		args[2] = ids;
		args[3] = point;
		return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure145(args), ajc$tjp_46);
	}

	static final int getDataConnectionsCount_aroundBody148(DataConnectionService service, IAuthenticatedUser user,
			int siteId, JoinPoint point) {
		// Only a system admin may count connections, and the site id is taken as given.
		if (!user.isSystemAdmin()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"Calling user does not have permissions for this method.");
		}
		// The count is narrowed to int with Math.toIntExact, which throws ArithmeticException
		// instead of wrapping. For example, 2,147,483,648 connections would fail rather than come
		// back negative.
		return Math.toIntExact(service.m_dataConnectionDao.getCountBySiteId(siteId));
	}

	static final int getDataConnectionsCount_aroundBody150(DataConnectionService service, IAuthenticatedUser user,
			int siteId, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = user;
		args[2] = Conversions.intObject(siteId);
		args[3] = point;
		// The aspect returns Object, so the int result is unboxed back here.
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure149(args), ajc$tjp_47));
	}

	static final Map getDatasourceIdToDataConnectionCountMap_aroundBody152(DataConnectionService service,
			IAuthenticatedUser user, List datasourceIds, JoinPoint point) {
		// The role check comes first, so a non-admin is refused even for an empty list.
		if (!user.isSystemAdmin()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"User " + user.getUserId() + " is not a system admin.");
		}
		// A null or empty list returns a new empty HashMap without reaching the DAO.
		if (datasourceIds != null && !datasourceIds.isEmpty()) {
			return service.m_dataConnectionDao.getDatasourceIdToDataConnectionCountMap(datasourceIds);
		}
		return new HashMap<>();
	}

	static final Map getDatasourceIdToDataConnectionCountMap_aroundBody154(DataConnectionService service,
			IAuthenticatedUser user, List datasourceIds, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = user;
		args[2] = datasourceIds;
		args[3] = point;
		return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure153(args), ajc$tjp_48);
	}

	static final Map getDatasourceIdToDataConnectionIdMap_aroundBody156(DataConnectionService service,
			IAuthenticatedUser user, JoinPoint point) {
		if (!user.isServiceProcessUser()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"Only a service process user can call this method (getDatasourceIdToDataConnectionIdMap)");
		}
		// The map covers only the calling process user's site.
		return service.m_dataConnectionDao.getDatasourceIdToDataConnectionIdMap(user.getSiteId());
	}

	static final Map getDatasourceIdToDataConnectionIdMap_aroundBody158(DataConnectionService service,
			IAuthenticatedUser user, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = service;
		args[1] = user;
		args[2] = point;
		return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure157(args), ajc$tjp_49);
	}

	static final Set getPublishedIdsByProject_aroundBody160(DataConnectionService service, IAuthenticatedUser user,
			int projectId, JoinPoint point) {
		if (!user.isServiceProcessUser()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"Only a service process user can call this method (getPublishedIdsByProject)");
		}
		// The project id is looked up within the caller's site, so a project on another site
		// yields no ids from this call.
		return service.m_dataConnectionDao.getPublishedIdsByProject(user.getSiteId(), projectId);
	}

	static final Set getPublishedIdsByProject_aroundBody162(DataConnectionService service, IAuthenticatedUser user,
			int projectId, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = user;
		args[2] = Conversions.intObject(projectId);
		args[3] = point;
		return (Set) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure161(args), ajc$tjp_50);
	}

	static final List getDataConnectionsByOwnerAndClass_aroundBody164(DataConnectionService service,
			DataConnectionService target, int ownerId, String dbClass, IDataConnection.OwnerType ownerType, JoinPoint point) {
		return target.getDataConnectionsByOwnerAndClass(ownerId, dbClass, ownerType);
	}

	/**
	 * Designates custom OAuth on every connection of one class owned by a datasource or workbook,
	 * then applies the same change to the published resource.
	 */
	static final void designateCustomOauth_aroundBody166(DataConnectionService service, int resourceId,
			IDataConnection.OwnerType ownerType, String dbClass, String embeddedUsername, JoinPoint point) {
		IPublishedResource entity;
		// The owner is resolved before any connection is touched. An unsupported owner type
		// therefore throws before anything is persisted.
		switch (ownerType) {
			case Datasource:
				entity = (IPublishedResource) service.m_datasourceDao.findById(resourceId);
				break;
			case Workbook:
				entity = (IPublishedResource) service.m_workbookDao.findById(resourceId);
				break;
			default:
				throw new IllegalArgumentException("Unsupported resource type: " + ownerType);
		}
		// Local copies of the arguments feed both the join point and the closure, so the two stay
		// in step.
		IDataConnection.OwnerType type = ownerType;
		String connectionClass = dbClass;
		int ownerId = resourceId;
		DataConnectionService target = service;
		JoinPoint.StaticPart part = ajc$tjp_51;
		Object[] args = new Object[3];
		args[0] = Conversions.intObject(ownerId);
		args[1] = connectionClass;
		args[2] = type;
		// The arguments follow the parameter order of getDataConnectionsByOwnerAndClass: owner id,
		// class, then type.
		JoinPoint lookupPoint = Factory.makeJP(part, service, target, args);
		// The connection lookup is tracked as a possibly long-running transaction.
		TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
		// The closure arguments line up with the parameters of
		// getDataConnectionsByOwnerAndClass_aroundBody164: service, target, owner id, class, type,
		// join point.
		Object[] closureArgs = new Object[6];
		closureArgs[0] = service;
		closureArgs[1] = target;
		closureArgs[2] = Conversions.intObject(ownerId);
		closureArgs[3] = connectionClass;
		closureArgs[4] = type;
		closureArgs[5] = lookupPoint;
		List dataConnections = (List) aspect.trackLongRunningTransaction(((AroundClosure) new DataConnectionService$AjcClosure165(closureArgs))
				.linkClosureAndJoinPoint(4112));
		List connNames = new ArrayList<>();
		for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : (List<com.elverel.domain.content.dataconnections.entity.DataConnection>) dataConnections) {
			Map keychainAttrs = dataConnection.getKeychainConnectionAttributes();
			// Connections without keychain attributes are skipped entirely. They are not persisted
			// and not named, so the repository edit below never sees them.
			if (keychainAttrs == null) {
				continue;
			}
			// The password flag follows the username. It is true only when a username is embedded,
			// and a null username clears it while leaving the stored username as it was.
			dataConnection.setPassword(embeddedUsername != null);
			if (embeddedUsername != null) {
				dataConnection.setUsername(embeddedUsername);
				keychainAttrs.put("username", embeddedUsername);
			}
			// Every connection that is processed is marked as a server-custom OAuth client,
			// whether or not a username was supplied.
			keychainAttrs.put("oauth-client", "server-custom");
			dataConnection.setKeychainConnectionAttributes(keychainAttrs);
			service.m_dataConnectionDao.persist(dataConnection);
			connNames.add(dataConnection.getName());
		}
		// Only IllegalStateException is caught, and only at debug level. The connections persisted
		// above are not undone by this method, and any other exception still propagates.
		try {
			service.editConnectionInRepositoryCustomOAuth(entity, connNames, embeddedUsername);
		} catch (IllegalStateException ise) {
			service.m_logger.debug("The server was not in the proper state to modify the connection", ise);
		}
	}

	static final void designateCustomOauth_aroundBody168(DataConnectionService service, int resourceId,
			IDataConnection.OwnerType ownerType, String dbClass, String embeddedUsername, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = service;
		args[1] = Conversions.intObject(resourceId);
		args[2] = ownerType;
		args[3] = dbClass;
		args[4] = embeddedUsername;
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure167(args), ajc$tjp_52);
	}

	static final void deleteByOwner_aroundBody170(DataConnectionService service, IDataConnection.OwnerType ownerType,
			Integer ownerId, JoinPoint point) {
		// The tracker is obtained once and reused for every connection of the owner.
		IPendingItemsTracker trackerService = service.m_trackerFactory.getPendingItemsTracker();
		// Connections are read before the delete so that their ids are still available for
		// search-index removal. After deleteByOwner the lookup would find nothing to schedule.
		List dataConnections = service.m_dataConnectionDao.findByOwner(ownerType, ownerId);
		for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : (List<com.elverel.domain.content.dataconnections.entity.DataConnection>) dataConnections) {
			trackerService.scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION,
					IPendingSearchUpdate.IndexOperation.DELETE, dataConnection.getId());
		}
		// Index deletions are only scheduled above, so the rows are removed here whether or not
		// indexing has run yet.
		service.m_dataConnectionDao.deleteByOwner(ownerType, ownerId);
	}

	static final void deleteByOwner_aroundBody172(DataConnectionService service, IDataConnection.OwnerType ownerType,
			Integer ownerId, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[4];
		args[0] = service;
		args[1] = ownerType;
		args[2] = ownerId;
		args[3] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
				new DataConnectionService$AjcClosure171(args), ajc$tjp_53);
	}

	static final Collection getDataConnectionsForIds_aroundBody174(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, Collection dataConnectionIds, JoinPoint point) {
		return target.getDataConnectionsForIds(user, dataConnectionIds);
	}

	static final Collection getDataConnectionsForIds_aroundBody176(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, Collection dataConnectionIds, JoinPoint point) {
		return target.getDataConnectionsForIds(user, dataConnectionIds);
	}

	static final IDataConnection getDataConnection_aroundBody178(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, int id, JoinPoint point) {
		return target.getDataConnection(user, id);
	}

	static final Collection findIdsByDatasourceIds_aroundBody180(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, Collection datasourceIds, JoinPoint point) {
		return target.findIdsByDatasourceIds(user, datasourceIds);
	}

	static final Map getDatasourceIdToDataConnectionIdMap_aroundBody182(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, Collection publishedDatasourceIds, JoinPoint point) {
		return target.getDatasourceIdToDataConnectionIdMap(user, publishedDatasourceIds);
	}

	static final IDataConnection getDataConnection_aroundBody184(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, int id, JoinPoint point) {
		return target.getDataConnection(user, id);
	}

	static final Collection getDataConnectionsForIds_aroundBody186(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, Collection dataConnectionIds, JoinPoint point) {
		return target.getDataConnectionsForIds(user, dataConnectionIds);
	}

	static final IDataConnection getDataConnection_aroundBody188(DataConnectionService service,
			DataConnectionService target, IAuthenticatedUser user, int id, JoinPoint point) {
		return target.getDataConnection(user, id);
	}
}
