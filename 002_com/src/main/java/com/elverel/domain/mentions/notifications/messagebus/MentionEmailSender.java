/*
 * Sends mention emails for one comment on a view. send loads the view and workbook, tries to get a
 * thumbnail and a snapshot image, and asks the helper factory for one notification helper per
 * mentioned user. It then emails each user and logs a summary with metrics. send and
 * sendSingleEmail each wrap their real body, send_aroundBody0 and sendSingleEmail_aroundBody2, in
 * a join point and a closure, and hand them to InstrumentationAspect. The static join-point parts
 * and the annotation caches below are shared by all instances.
 */
package com.elverel.domain.mentions.notifications.messagebus;

import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.CommentAttachmentType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.mentions.notifications.CommentingMentionsNotificationHelperFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MentionEmailSender {
    private final Logger m_logger = LoggerFactory.getLogger(MentionEmailSender.class);

    private final ISendEmailService m_sendEmailService;
    private final IVizSnapshotDataService m_vizSnapshotDataService;
    private final IWorkbookService m_workbookService;
    private final CommentingMentionsNotificationHelperFactory
            m_commentingMentionsNotificationHelperFactory;

    /**
     * Set once in the static initializer. The ajc$anno fields are filled on the first call of the
     * method they belong to.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$anno$1;

    static {
        // This must run before any instance is used, because send and sendSingleEmail read
        // ajc$tjp_0 and ajc$tjp_1.
        ajc$preClinit();
    }

    public MentionEmailSender(
            final CommentingMentionsNotificationHelperFactory commentingMentionsNotificationHelperFactory,
            final ISendEmailService sendEmailService,
            final IVizSnapshotDataService vizSnapshotDataService,
            final IWorkbookService workbookService
            ) {
        m_commentingMentionsNotificationHelperFactory =
                commentingMentionsNotificationHelperFactory;
        m_sendEmailService = sendEmailService;
        m_vizSnapshotDataService = vizSnapshotDataService;
        m_workbookService = workbookService;
    }

    @Instrumented("service.commenting.mentions.notifications.mentionEmailSender.send")
    public void send(final IAuthenticatedUser authUser, final IComment comment) {
        // the body in send_aroundBody0 runs through the instrumentation aspect
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, authUser, comment);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The order in this array is the order MentionEmailSender$AjcClosure1.run reads it, so
            // the two must change together.
            Object[] closureState = new Object[]{this, authUser, comment, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new MentionEmailSender$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$0;
            // The @Instrumented annotation is found by reflection on the first call. Later calls
            // reuse the stored value, as long as the method name and parameter types below still
            // match send.
            if (annotation == null) {
                annotation = MentionEmailSender.class
                        .getDeclaredMethod("send", IAuthenticatedUser.class, IComment.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The aspect decides when to proceed, and proceeding runs send_aroundBody0 through the
            // closure.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            // Any Throwable, checked or not, is rethrown unchanged through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The body of send. Failures loading the view or the workbook propagate to the caller.
     * Failures in the thumbnail, and in each single email, are logged so the other recipients are
     * still tried.
     */
    static final void send_aroundBody0(final MentionEmailSender ajc$this,
            final IAuthenticatedUser authUser, final IComment comment, final JoinPoint point) {
        final int commentableId = comment.getCommentableId();
        // The comment's commentable id is used as a view id, so this path expects comments that
        // are attached to views.
        final IView view = ajc$this.m_workbookService.getView(authUser, commentableId);
        final IWorkbook workbook = ajc$this.m_workbookService.getWorkbook(authUser,
                                                                 view.getWorkbookId());

        File viewThumbnail = null;

        // A thumbnail failure is logged and the email goes out with a null thumbnail rather than
        // aborting every notification.
        try {
            viewThumbnail = ajc$this.m_workbookService.getViewThumbnailAsFile(authUser, view.getId(),
                null);
        } catch (Exception e) {
            ajc$this.m_logger.error("Could not generate view thumbnail authUser={}, viewId={}",
                    authUser.getUserId(), commentableId);
        }
        // This is null when the comment has no viz snapshot attachment.
        final File viewSnapshotImage = ajc$this.getViewImage(authUser, comment);
        final Map<Integer, INotificationHelper> notificationHelpers =
                ajc$this.m_commentingMentionsNotificationHelperFactory
                        .getCommentingMentionNotificationHelpersForView(authUser, comment,
                                                                        workbook.getName(),
                                                                        workbook.getRepositoryUrl(),
                                                                        view.getName(),
                                                                        view.getSheetId(),
                                                                        viewThumbnail,
                                                                        viewSnapshotImage);

        // The count includes only emails for which sendSingleEmail returned true.
        int sentEmailsCounter = 0;
        for (Map.Entry<Integer,
                INotificationHelper> userIdToNotificationHelper : notificationHelpers.entrySet()) {
            final boolean result = ajc$this.sendSingleEmail(userIdToNotificationHelper.getValue(),
                                            userIdToNotificationHelper.getKey(),
                                            commentableId);
            if (result) {
                sentEmailsCounter++;
            }
        }
        // For example, 3 mentions with 2 successful sends logs emailsSent=2 and meters
        // emailNotSent as 1.
        ajc$this.logSentUserMentionEmailNotifications(comment, viewSnapshotImage, sentEmailsCounter);
    }

    /**
     * Returns the image of the first VIZ_SNAPSHOT attachment in list order, ignoring later ones,
     * or null when there is none.
     */
    private File getViewImage(final IAuthenticatedUser authUser, final IComment comment) {
        for (final CommentAttachment attachment : comment.getAttachments()) {
            if (attachment.getAttachmentType() == CommentAttachmentType.VIZ_SNAPSHOT) {
                return m_vizSnapshotDataService.getVizSnapshotImageFile(authUser,
                                                                      attachment.getAttachmentId());
            }
        }
        return null;
    }

    /**
     * Every exception here is caught, so a logging or metrics failure cannot fail send after the
     * emails have gone out.
     */
    private void logSentUserMentionEmailNotifications(final IComment comment,
            final File viewSnapshotImage, final int sentEmailsCounter) {
        try {
            final boolean hasImage = (viewSnapshotImage != null);
            // mentions is the size of the comment's mention list, which is compared below with the
            // number of emails sent.
            final int mentions = comment.getMentions().size();
            m_logger.info("Mention Email Notification Summary: commentId={}, mentions={}, "
                                  + "emailsSent={}, hasImage={}",
                          comment.getId(), mentions, sentEmailsCounter, hasImage);
            Instrumentation.sample("service.commenting.mentions.notifications.count", mentions);
            // The meter records 1 when fewer emails were sent than there are mentions, and 0
            // otherwise.
            Instrumentation.meter("service.commenting.mentions.notifications.emailNotSent",
                    (mentions > sentEmailsCounter) ? 1L : 0L);
        } catch (Exception e) {
            // swallow all exceptions when logging and instrumentation
            m_logger.warn("Error instrumenting MentionEmails. Log and continue.", e);
        }
    }


    /**
     * This follows the same wrapping pattern as send. The aspect's Object result is unboxed back
     * to the boolean that sendSingleEmail_aroundBody2 returns.
     */
    @Instrumented("service.commenting.mentions.notifications.mentionEmailSender.sendSingleEmail")
    private boolean sendSingleEmail(final INotificationHelper notificationHelper,
            final int userId, final int commentableId) {
        // the body in sendSingleEmail_aroundBody2 runs through the instrumentation aspect
        try {
            Object[] joinPointArgs = new Object[]{notificationHelper, Conversions.intObject(userId),
                    Conversions.intObject(commentableId)};
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, joinPointArgs);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The ints are boxed because the closure state is an Object array.
            // MentionEmailSender$AjcClosure3 expects this exact order.
            Object[] closureState = new Object[]{this, notificationHelper, Conversions.intObject(userId),
                    Conversions.intObject(commentableId), joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new MentionEmailSender$AjcClosure3(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null) {
                annotation = MentionEmailSender.class
                        .getDeclaredMethod("sendSingleEmail", INotificationHelper.class, int.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            return Conversions.booleanValue(
                    aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns true only when the template builds, the HTML body is read, and sendEmail returns
     * without throwing. Each failure is logged with userId and commentableId, and the method
     * returns false.
     */
    static final boolean sendSingleEmail_aroundBody2(final MentionEmailSender ajc$this,
            final INotificationHelper notificationHelper, final int userId, final int commentableId,
            final JoinPoint point) {
        boolean success = false;
        // buildTemplate must succeed before getHtml, getSubject, getText or getImages are used.
        if (notificationHelper.buildTemplate()) {
            String htmlBody = null;
            try {
                htmlBody = notificationHelper.getHtml();
            } catch (IOException e) {
                ajc$this.m_logger.error("Error reading email template. userId={}, commentableId={}",
                        userId, commentableId, e);
                // Returning here skips the send, because there is no HTML body to send.
                return false;
            }

            try {
                // The helper's images are copied into a new List before being handed to sendEmail.
                List images =
                        (List) notificationHelper.getImages().stream()
                            .collect(Collectors.toList());
                ajc$this.m_sendEmailService.sendEmail(userId, notificationHelper.getSubject(),
                        htmlBody, notificationHelper.getText(), images);
                success = true;
            } catch (Exception e) {
                ajc$this.m_logger.error("Error sending email. userId={}, commentableId={}",
                        userId, commentableId, e);
            }
        } else {
            ajc$this.m_logger.error("Error building email template. userId={}, commentableId={}",
                    userId, commentableId);
        }

        return success;
    }

    /**
     * Builds the static join-point descriptions for send and sendSingleEmail. The names, parameter
     * types and return types given here describe those two methods.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MentionEmailSender.java", MentionEmailSender.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "send",
                "com.elverel.domain.mentions.notifications.messagebus.MentionEmailSender",
                "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.commenting.IComment",
                "authUser:comment", "", "void"), 71);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "sendSingleEmail",
                "com.elverel.domain.mentions.notifications.messagebus.MentionEmailSender",
                "com.elverel.domain.notifications.utils.INotificationHelper:int:int",
                "notificationHelper:userId:commentableId", "", "boolean"), 138);
    }

    /**
     * Throws the given Throwable unchanged, including checked exceptions, through an unchecked
     * cast to T. The RuntimeException return type lets callers write "throw rethrow$(x)", but the
     * method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
