/*
 * A Spring component that chooses, once at startup, how mention notifications are delivered, and
 * exposes that choice through a static accessor. When the MessageBusEnabled feature flag is set,
 * it uses the message-bus notifier, which needs only the site service. Otherwise it uses the
 * thread-pool notifier, which receives every injected service. Callers get the notifier through
 * getInstance rather than through injection.
 */
package com.elverel.domain.mentions.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.mentions.notifications.messagebus.MentionNotifierViaMessageBus;
import com.elverel.domain.mentions.notifications.messagebus.MentionNotifierViaThreadPool;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MentionNotifierFactory {

    private final Logger m_logger = LoggerFactory.getLogger(MentionNotifierFactory.class);

    private final IAppConfig m_appConfig;
    private final ILocalizedStrings m_localizedStrings;
    private final ISendEmailService m_sendEmailService;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IVizSnapshotDataService m_vizSnapshotDataService;

    @Autowired
    private IWorkbookService m_workbookService;

    /**
     * The field is static, so it is shared across all instances. It stays null until postConstruct
     * has run, and a later run replaces it.
     */
    private static IMentionNotifier s_mentionNotifier;

    @Autowired
    public MentionNotifierFactory(
            final IAppConfig appConfig,
            final ILocalizedStrings localizedStrings,
            final ISendEmailService sendEmailService,
            final ISiteService siteService,
            final IUserService userService,
            final IVizSnapshotDataService vizsnapshotDataService) {
        m_appConfig = appConfig;
        m_localizedStrings = localizedStrings;
        m_sendEmailService = sendEmailService;
        m_siteService = siteService;
        m_userService = userService;
        m_vizSnapshotDataService = vizsnapshotDataService;
    }

    @PostConstruct
    void postConstruct() {
        // The flag is read only here, so changing it later has no effect until the bean is created
        // again.
        if (FeatureFlags.isFeatureFlagSet(m_appConfig, "MessageBusEnabled")) {
            s_mentionNotifier = new MentionNotifierViaMessageBus(m_siteService);
            m_logger.info("MessageBus enabled. Will use it to send mention notifications.");
        } else {
            s_mentionNotifier = new MentionNotifierViaThreadPool(m_appConfig, m_localizedStrings,
                                                                  m_sendEmailService,
                                                                  m_siteService,
                                                                  m_userService,
                                                                  m_vizSnapshotDataService,
                                                                  m_workbookService);
            m_logger.info("MessageBus disabled. Will use thread pool to send mention notifications"
                          + ".");
        }
    }

    /**
     * Returns null if called before the Spring context has built this component and run
     * postConstruct.
     */
    public static IMentionNotifier getInstance() {
        return s_mentionNotifier;
    }

}
