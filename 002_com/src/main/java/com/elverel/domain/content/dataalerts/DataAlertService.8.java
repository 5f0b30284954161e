package com.elverel.domain.content.dataalerts;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.util.IDataAlertSuspendThresholdHelper;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The justification names the mutual dependency with DataAlertRunner, which this class holds as
 * m_dataAlertRunner; creating the bean lazily lets the two be wired into each other.
 */
@Service
@UseDelayedInstantiationProxy( justification = "DataAlertRunner <--> DataAlertService" )
public class DataAlertService implements IDataAlertService
{
    private final Logger m_logger = LoggerFactory.getLogger( DataAlertService.class );
    private final IAppConfig m_app;
    private final IDataAlertDao m_dataAlertDao;
    private final IDataAlertsRecipientDao m_dataAlertsRecipientDao;
    private final IAuthorizationService m_authorizationService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IDataAlertSuspendThresholdHelper m_suspendThresholdHelper;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final DataAlertRunner m_dataAlertRunner;

    enum FailureCountAction
    {
        Reset,
        Increment,
        DontChange
    }

    private void deleteDataAlertsRecipient( final int dataAlertId,
            final com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType recipientType,
            final Collection<Integer> recipientIds )
    {
        m_dataAlertsRecipientDao.deleteByAlertAndRecipients( dataAlertId, recipientType, recipientIds );
    }

    @Override
    @Transactional
    public void deleteDataAlertsRecipientByUser( final IAuthenticatedUser currentUser, final int userId )
    {
        // Only the system process may run this, because it removes every recipient row for the
        // user across all alerts.
        verifySystemProcessUser( currentUser, "deleteDataAlertsRecipientByUser" );

        m_dataAlertsRecipientDao.deleteByUserId( userId );
    }

    /**
     * @return the recipient for {@code dataAlertId} for the currentUser or {@code null} if one does not exist
     *         for them.
     */
    @Override
    public IDataAlertsRecipient getUserRecipient( final IAuthenticatedUser currentUser, final int dataAlertId )
    {
        verifyDataAlertsEnabled( currentUser );
        // The lookup is keyed to the caller's own user id with type USER, so a caller can only
        // read their own recipient row.
        final com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient recipient =
                m_dataAlertsRecipientDao.findByAlertAndRecipient( com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.USER, currentUser.getUserId(), dataAlertId );
        // The entity's recipient type is mapped by constant name, so both RecipientType enums must
        // keep matching names or valueOf throws IllegalArgumentException.
        return recipient == null ? null : new com.elverel.domain.content.dataalerts.DataAlertsRecipient( recipient.getId().intValue(),
                                                                                                                recipient.getDataAlertId(), recipient.getRecipientId(),
                                                                                                                IDataAlertsRecipient.RecipientType.valueOf( recipient.getRecipientType()
                                                                                                                        .toString() ),
                                                                                                                recipient.getLastSent(),
                                                                                                                recipient.getCreatedAt(), recipient.getUpdatedAt() );
    }

    @Override
    public void cleanupOrphanCustomizedViews(final IAuthenticatedUser systemProcess) {
        verifySystemProcessUser(systemProcess, "cleanupOrphanCustomizedViews");

        // Site ids are fetched in pages of 100, where each page starts at startId.
        final Iterable<List<Integer>> pagedSiteIds = DomainIterableUtil
                .newPageIterable( 100, (startId, size) -> m_dataAlertDao.getSiteIds(systemProcess, startId, size), Function.identity() );

        for (final List<Integer> siteIds : pagedSiteIds)
        {
            // Batch iterate over the customized views, committing per batch to avoid long-running transactions
            cleanupOrphanCustomizedViewsTransactionalBatch(systemProcess, siteIds);
        }
    }

    private com.elverel.domain.content.dataalerts.entity.DataAlert createDataAlertEntity( final IAuthenticatedUser authUser,
            final String title, final IView view, final ICustomizedView customizedView, final String dataSpecification,
            final Integer notificationIntervalInMinutes, final IDataAlert.DeviceType deviceType, final boolean isPublic )
    {
        verifyCreationParams( dataSpecification, notificationIntervalInMinutes );

        // The customized view, when given, is the resource the alert is checked against
        final int targetId = customizedView == null ? view.getId() : customizedView.getId();
        final int userId = authUser.getUserId();
        // Permission is checked against the target, which is the customized view when one is
        // given, not the underlying view.
        verifyUserCanManageAlert( authUser, targetId, userId );

        final String normalizedTitle = normalizeAndVerifyTitle( title );
        final int siteId = authUser.getSiteId();

        // The base view and its workbook are always recorded, even when a customized view is the
        // target.
        final com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert =
                new com.elverel.domain.content.dataalerts.entity.DataAlert( normalizedTitle, userId, siteId, view.getId(),
                                                                                   view.getWorkbookId(), deviceType );
        dataAlert.setPublic( isPublic );
        if ( customizedView != null )
        {
            dataAlert.setCustomizedViewId( customizedView.getId() );
        }
        dataAlert.setDataSpecification( dataSpecification );
        // When the interval is null, the entity keeps its own default.
        if ( notificationIntervalInMinutes != null )
        {
            dataAlert.setNotificationIntervalInMinutes( notificationIntervalInMinutes );
        }

        m_dataAlertDao.persist( dataAlert );
        // The flush writes the insert so that refresh can reload database-filled values, including
        // the id used by the log and the background job below.
        m_persistenceContextDao.flush();
        m_dataAlertDao.refresh( dataAlert );

        m_logger.info( String.format( "dataAlertId: %d created with: targetId: %d, creatorId: %d", dataAlert.getId(), targetId,
                                      authUser.getUserId() ) );

        // The check job runs as the site's service process user rather than as the alert's
        // creator.
        createCheckDataAlertBackgroundJob( m_authorizationService.getAuthenticatedServiceProcessUser( siteId ), dataAlert.getId() );
        addHiddenAdminToSite( authUser.getUser() );

        return dataAlert;
    }
}
