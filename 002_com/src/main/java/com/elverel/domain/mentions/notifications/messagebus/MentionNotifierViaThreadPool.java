/*
 * Queues one mention email per notify call onto a fixed pool of ten worker threads, so the caller
 * returns without waiting for the email to be built or sent. The constructor passes one
 * UserMentionsHelper to the helper factory and builds the single MentionEmailSender that every
 * worker task reuses. After each submission, the pool's counters are logged and sampled as
 * metrics.
 */
package com.elverel.domain.mentions.notifications.messagebus;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.mentions.notifications.CommentingMentionsNotificationHelperFactory;
import com.elverel.domain.mentions.notifications.IMentionNotifier;
import com.elverel.domain.mentions.utils.UserMentionsHelper;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;
import com.elverel.instrumentation.Instrumentation;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send an email notification for Commenting Mentions using threadpool.
 */
public class MentionNotifierViaThreadPool implements IMentionNotifier {
  /**
   * Upper bound on mention emails sent at once. Extra tasks wait in the pool's unbounded queue.
   */
  private static final int NUM_MENTION_EMAIL_THREADS = 10;

  private final Logger m_logger = LoggerFactory.getLogger(MentionNotifierViaThreadPool.class);

  private final CommentingMentionsNotificationHelperFactory
      m_commentingMentionsNotificationHelperFactory;
  private final MentionEmailSender m_mentionEmailSender;
  private final UserMentionsHelper m_userMentionsHelper;
  /**
   * Typed as ThreadPoolExecutor rather than ExecutorService so the instrumentation can read pool
   * size, task counts and queue length.
   */
  private ThreadPoolExecutor m_mentionEmailThreadPool;

  public MentionNotifierViaThreadPool(
      final IAppConfig appConfig,
      final ILocalizedStrings localizedStrings,
      final ISendEmailService sendEmailService,
      final ISiteService siteService,
      final IUserService userService,
      final IVizSnapshotDataService vizSnapshotDataService,
      final IWorkbookService workbookService) {
    m_userMentionsHelper = new UserMentionsHelper(userService);
    m_commentingMentionsNotificationHelperFactory =
        new CommentingMentionsNotificationHelperFactory(
            appConfig, localizedStrings, siteService, userService, m_userMentionsHelper);
    // Built once and shared by all pool threads, so up to ten tasks can call it at the same time.
    m_mentionEmailSender =
        new MentionEmailSender(
            m_commentingMentionsNotificationHelperFactory,
            sendEmailService,
            vizSnapshotDataService,
            workbookService);

    // The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor whose core
    // and maximum size are both ten.
    m_mentionEmailThreadPool =
        (ThreadPoolExecutor) Executors.newFixedThreadPool(NUM_MENTION_EMAIL_THREADS);
    m_logger.debug("Mention Notifier Thread Pool Initialized");
  }

  @Override
  public void notify(final IAuthenticatedUser authUser, final IComment comment) {
    try {
      // execute only enqueues the task. A failure inside notifyHelper happens on a worker thread
      // and is not caught by this try, which only handles a rejected submission.
      m_mentionEmailThreadPool.execute(() -> notifyHelper(authUser, comment));
    } catch (Exception e) {
      m_logger.error("Error sending mention notification via thread pool", e);
    }
    // Called on every notify, even after a failed submission, so the metrics show the pool state
    // right after each request.
    instrumentMentionEmailThreadPool();
  }

  protected void notifyHelper(final IAuthenticatedUser authUser, final IComment comment) {
    m_logger.debug("Sending email notification for mentions in commentId={}", comment.getId());
    m_mentionEmailSender.send(authUser, comment);
  }

  private void instrumentMentionEmailThreadPool() {
    try {
      final int numPoolThreads = m_mentionEmailThreadPool.getPoolSize();
      // getTaskCount is the approximate number of tasks ever scheduled, not a maximum, so the
      // maxTasks metric is a running total.
      final long numMaxTasks = m_mentionEmailThreadPool.getTaskCount();
      final int numActiveTasks = m_mentionEmailThreadPool.getActiveCount();
      final int numWaitingTasks = m_mentionEmailThreadPool.getQueue().size();
      final long numCompleteTasks = m_mentionEmailThreadPool.getCompletedTaskCount();

      m_logger.info(
          "MentionEmailThreadPool Status: pool={}, max={}, active={}, waiting={}, completed={}",
          numPoolThreads,
          numMaxTasks,
          numActiveTasks,
          numWaitingTasks,
          numCompleteTasks);

      // Pool size is logged above but not sampled. All four samples sit inside the try, so a
      // metrics error is logged as a warning and never breaks notify.
      Instrumentation.sample("service.commenting.mentions.emailThreadPool.maxTasks", numMaxTasks);
      Instrumentation.sample(
          "service.commenting.mentions.emailThreadPool.activeTasks", numActiveTasks);
      Instrumentation.sample(
          "service.commenting.mentions.emailThreadPool.waitingTasks", numWaitingTasks);
      Instrumentation.sample(
          "service.commenting.mentions.emailThreadPool.completeTasks", numCompleteTasks);
    } catch (Exception e) {
      m_logger.warn("Error instrumenting MentionEmailThreadPool. Log and continue.", e);
    }
  }
}
