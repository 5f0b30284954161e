/*
 * Listens for deletions of six kinds of content and asks the data quality events receiver to
 * remove the indicators tied to each deleted item. receive first checks the topic against the
 * subscribed set. It then casts the notification to the params type expected for that topic and
 * passes the content type, site id and content id to handleContentItemDeleted. That method acts as
 * the site's service process user. Errors in the removal step are logged rather than thrown, but a
 * notification of the wrong params type still throws from receive.
 */
package com.elverel.domain.dataquality.observers;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.observers.DatabaseEventParams;
import com.elverel.domain.content.datasources.DatasourceEventParams;
import com.elverel.domain.content.flows.FlowEventParams;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionEventParams;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionTableEventParams;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.dataquality.IDataQualityEventsReceiver;
import com.elverel.domain.observation.ITopicSubscriber;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.EnumSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Cleans up data quality indicators when content is deleted.
 */
@Component
public class DataQualityContentDeletedSubscriber implements ITopicSubscriber {

	/**
	 * The six topics this subscriber handles; the switch in receive has exactly one case for each
	 * of them.
	 */
	private static final Set<Topic> SUBSCRIBED_TOPICS = EnumSet.of(Topic.DATASOURCE_DELETED, Topic.DATABASE_DELETED,
			Topic.FLOW_DELETED, Topic.PUBLISHED_CONNECTION_DELETED,
			Topic.PUBLISHED_CONNECTION_TABLE_DELETED, Topic.TABLE_DELETED);

	private final Logger m_logger = LoggerFactory.getLogger(DataQualityContentDeletedSubscriber.class);
	private final IDataQualityEventsReceiver m_dataQualityEventsReceiver;
	private final IAuthorizationService m_authorizationService;

	@Autowired
	public DataQualityContentDeletedSubscriber(IDataQualityEventsReceiver dataQualityEventsReceiver,
			IAuthorizationService authorizationService) {
		m_authorizationService = authorizationService;
		m_dataQualityEventsReceiver = dataQualityEventsReceiver;

	}

	@Override
	public void receive(Topic topic, Object notification) {
		// A topic outside the subscribed set throws instead of being ignored, so a wrong
		// subscription shows up as an error rather than a silent no-op.
		if (!getSubscribedTopics().contains(topic)) {
			throw new TableauRuntimeException("Received unexpected topic " + topic,
					new ServerStatusInfo(new TableauErrorCode(-2077860243), TableauErrorSource.NeedsClassification,
							TableauStatusCode.UNKNOWN));
		}

		// delete the data quality warning for deleted content type
		switch (topic) {
			// Each case casts the notification with its matching helper, which fails if the
			// publisher sent a different params type, and then deletes the indicators of one item
			// under the topic's content type.
			case DATASOURCE_DELETED:
				DatasourceEventParams datasourceEventParams = getDatasourceEventParams(notification);
				handleContentItemDeleted(ContentType.DATASOURCE, datasourceEventParams.getSiteId(),
						datasourceEventParams.getDatasourceId(), topic);
				break;
			case DATABASE_DELETED:
				DatabaseEventParams databaseEventParams = getDatabaseEventParams(notification);
				handleContentItemDeleted(ContentType.DATABASE, databaseEventParams.getSiteId(),
						databaseEventParams.getDatabaseId(), topic);
				break;
			case TABLE_DELETED:
				TableEventParams tableEventParams = getTableEventParams(notification);
				handleContentItemDeleted(ContentType.TABLE, tableEventParams.getSiteId(),
						tableEventParams.getTableId(), topic);
				break;
			case FLOW_DELETED:
				FlowEventParams flowEventParams = getFlowEventParams(notification);
				handleContentItemDeleted(ContentType.FLOW, flowEventParams.getSiteId(),
						flowEventParams.getFlowId(), topic);
				break;
			case PUBLISHED_CONNECTION_DELETED:
				PublishedConnectionEventParams publishedConnectionEventParams =
						getPublishedConnectionEventParams(notification);
				// Published connections are removed under the VIRTUALCONNECTION content type, and
				// their tables in the next case under VIRTUALCONNECTIONTABLE.
				handleContentItemDeleted(ContentType.VIRTUALCONNECTION, publishedConnectionEventParams.getSiteId(),
						publishedConnectionEventParams.getPublishedConnectionId(), topic);
				break;
			// One notification can name several tables, and each id is handled in its own call.
			// For example, with ids 4 and 9, a failure on 4 is logged and 9 is still processed. An
			// empty id list deletes nothing.
			case PUBLISHED_CONNECTION_TABLE_DELETED:
				PublishedConnectionTableEventParams publishedConnectionTableEventParams =
						getPublishedConnectionTableEventParams(notification);

				// Flush dq warnings for (possibly multiple) tables
				publishedConnectionTableEventParams.getTableIds().forEach(id -> handleContentItemDeleted(
						ContentType.VIRTUALCONNECTIONTABLE, publishedConnectionTableEventParams.getSiteId(),
						id, topic));
				break;
			// Not reached for any subscribed topic, because the guard above has already thrown for
			// every other topic.
			default:
				break;
		}
	}

	/**
	 * Returns the shared constant set itself, which is also the set receive checks against, so
	 * callers must not modify it.
	 */
	@Override
	public Set<Topic> getSubscribedTopics() {
		return SUBSCRIBED_TOPICS;
	}

	/**
	 * Catching Exception here also covers failures of the service user lookup, so one failed item
	 * is logged with its topic and does not stop receive or the remaining table ids.
	 */
	private void handleContentItemDeleted(ContentType contentType, int siteId, int contentId, Topic topic) {
		try {
			IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
			m_dataQualityEventsReceiver.onContentItemDeleted(authenticatedUser, contentType, contentId);
		} catch (Exception exception) {
			m_logger.error("Error deleting data quality indicator on " + topic.toString(), exception);
		}
	}

	/**
	 * Each casting helper checks the runtime type with Guava Preconditions first, so a mismatched
	 * notification fails with IllegalArgumentException rather than ClassCastException.
	 */
	private DatabaseEventParams getDatabaseEventParams(Object notification) {
		Preconditions.checkArgument(notification instanceof DatabaseEventParams);
		return (DatabaseEventParams) notification;
	}

	private DatasourceEventParams getDatasourceEventParams(Object notification) {
		Preconditions.checkArgument(notification instanceof DatasourceEventParams);
		return (DatasourceEventParams) notification;
	}

	private TableEventParams getTableEventParams(Object notification) {
		Preconditions.checkArgument(notification instanceof TableEventParams);
		return (TableEventParams) notification;
	}

	private FlowEventParams getFlowEventParams(Object notification) {
		Preconditions.checkArgument(notification instanceof FlowEventParams);
		return (FlowEventParams) notification;
	}

	private PublishedConnectionEventParams getPublishedConnectionEventParams(Object notification) {
		Preconditions.checkArgument(notification instanceof PublishedConnectionEventParams);
		return (PublishedConnectionEventParams) notification;
	}

	private PublishedConnectionTableEventParams getPublishedConnectionTableEventParams(Object notification) {
		Preconditions.checkArgument(notification instanceof PublishedConnectionTableEventParams);
		return (PublishedConnectionTableEventParams) notification;
	}
}
