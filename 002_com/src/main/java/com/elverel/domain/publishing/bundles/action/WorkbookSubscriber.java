/*
 * Subscribes a user to a workbook through a subscription that is triggered by extract refresh and
 * hangs off one shared hidden schedule. subscribe first runs the eligibility checks and returns
 * silently if they fail. Otherwise it builds a localized subject and body, then looks up the
 * shared schedule by its fixed name: it creates the schedule if absent, or rewrites its attributes
 * if its action is not SUBSCRIPTION. Finally it creates the subscription against that schedule's
 * id. The schedule must be resolved before createSubscription because the subscription only refers
 * to it by id.
 */
package com.elverel.domain.publishing.bundles.action;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleAttributesBuilder;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.HelpUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.subscription.IExtractBasedSubscriptionHelper;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for subscribing users to a workbook
 */
@Component
public class WorkbookSubscriber
{
    protected static final String PUBLISH_BUNDLES_WORKBOOK_SUBSCRIPTION_SUBJECT =
            "publish.bundles.workbook.subscription.subject";
    protected static final String PUBLISH_BUNDLES_WORKBOOK_SUBSCRIPTION_MESSAGE =
            "publish.bundles.workbook.subscription.message";

    /**
     * The only key used to find the shared schedule; if it changed, the next subscribe would
     * create a fresh schedule instead of reusing the existing one.
     */
    protected static final String WORKBOOK_SUBSCRIBER_SCHEDULE_NAME =
            "WorkbookSubscriber-ExtractRefresh-Schedule-0aebaa37-6aad-4c32-9cd0-872d225aad94";

    protected Logger m_logger = LoggerFactory.getLogger(WorkbookSubscriber.class);

    private final IAppConfig m_app;
    private final IExtractBasedSubscriptionHelper m_extractBasedSubscriptionHelper;
    private final IAuthorizationService m_authorizationService;
    private final ISchedulingService m_schedulingService;
    private final ISubscriptionService m_subscriptionService;
    private final IProjectService m_projectService;
    private final ILocalizedStrings m_localizedStrings;
    private final HelpUrlBuilder m_helpUrlBuilder;

    @Autowired
    public WorkbookSubscriber(
            IAppConfig appConfig,
            IExtractBasedSubscriptionHelper extractBasedSubscriptionHelper,
            IAuthorizationService authorizationService,
            ISchedulingService schedulingService,
            ISubscriptionService subscriptionService,
            IProjectService projectService,
            ILocalizedStrings localizedStrings,
            HelpUrlBuilder helpUrlBuilder)
    {
        m_app = appConfig;
        m_extractBasedSubscriptionHelper = extractBasedSubscriptionHelper;
        m_authorizationService = authorizationService;
        m_subscriptionService = subscriptionService;
        m_schedulingService = schedulingService;
        m_projectService = projectService;
        m_localizedStrings = localizedStrings;
        m_helpUrlBuilder = helpUrlBuilder;
    }

    /**
     * Subscribes the user to the workbook.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public void subscribe(IWorkbook workbook, IAuthenticatedUser authenticatedUser, LanguageCode languageCode)
    {
        // Failing a check returns with no exception or result, so the caller cannot tell a skipped
        // subscription from a created one; only the warning log records it.
        if (!canCreateSubscription(workbook, authenticatedUser))
        {
            return;
        }

        String subject = buildSubscriptionSubject(workbook, languageCode);
        String body = buildSubscriptionMessage(authenticatedUser, workbook, languageCode);

        // Every subscription made here points at the same schedule, so this call normally finds
        // it, and only the first call, when none exists, creates it.
        ISchedule schedule = getOrCreateWorkbookSubscriberSchedule(authenticatedUser);
        int scheduleId = schedule.getId();
        // Set to true to match the extract-refresh eligibility that canCreateSubscription already
        // confirmed for this workbook.
        boolean extractRefreshTriggered = true;
        Integer customViewId = null;
        boolean attachImage = true;
        // The PDF is off and the image is on, so the PDF orientation and size below are left null.
        boolean attachPdf = false;
        PageOrientation pdfOrientation = null;
        PageSizeOption pdfSize = null;

        // The user's id is passed in addition to the user object, and the data condition is
        // Always.
        m_subscriptionService.createSubscription(authenticatedUser,
                                                 scheduleId,
                                                 subject,
                                                 body,
                                                 ContentType.WORKBOOK,
                                                 workbook.getId(),
                                                 customViewId,
                                                 authenticatedUser.getUserId(),
                                                 ISubscription.DataConditionType.Always,
                                                 extractRefreshTriggered,
                                                 attachPdf,
                                                 attachImage,
                                                 pdfOrientation,
                                                 pdfSize);
    }

    /**
     * The checks run in order: when subscriptions are disabled in config, the extract helper is
     * never consulted. Each failure logs the workbook id and name before returning false.
     */
    private boolean canCreateSubscription(IWorkbook workbook, IAuthenticatedUser authenticatedUser)
    {
        if (!m_app.getBool("subscriptions.enabled"))
        {
            m_logger.warn("Subscriptions are disabled so user was not subscribed to workbook id={} name=\"{}\"",
                          workbook.getId(),
                          workbook.getName());
            return false;
        }
        // Asks whether this user may schedule this workbook with extract refresh; a false result
        // means the subscription is skipped.
        if (!m_extractBasedSubscriptionHelper.canScheduleWithExtractRefresh(authenticatedUser,
                                                                            workbook.getId(),
                                                                            ISubscription.TargetType.WORKBOOK))
        {
            m_logger.warn("Workbook id={} name=\"{}\" is not eligible for extract-based subscriptions " +
                          "so user was not subscribed.",
                          workbook.getId(),
                          workbook.getName());
            return false;
        }
        return true;
    }

    /**
     * Returns the existing schedule when the name lookup finds one and creates it otherwise. A
     * found schedule is checked, and possibly corrected, before its id is used.
     */
    private ISchedule getOrCreateWorkbookSubscriberSchedule(IAuthenticatedUser authenticatedUser)
    {
        ISchedule schedule = m_schedulingService.findScheduleByName(WORKBOOK_SUBSCRIBER_SCHEDULE_NAME);

        if (schedule == null)
        {
            schedule = createWorkbookSubscriberSchedule();
        }
        else
        {
            validateFoundSchedule(authenticatedUser, schedule);
        }

        return schedule;
    }

    /**
     * Static and shared by creation and repair, so a corrected schedule ends up with the same
     * attributes as a newly created one: the fixed name, SUBSCRIPTION action, priority 50, a
     * monthly recurrence on day 1, and hidden.
     */
    protected static ScheduleAttributes buildScheduleAttributes()
    {
        return new ScheduleAttributesBuilder()
                .withName(WORKBOOK_SUBSCRIBER_SCHEDULE_NAME)
                .withAction(ISchedule.ScheduledAction.SUBSCRIPTION)
                .withPriority(50)
                .withType(IScheduleRecurrence.ScheduleType.MONTHLY)
                .withDaysOfMonth(EnumSet.of(IScheduleRecurrence.DayOfMonth.DAY_1))
                .withHidden(true)
                .build();
    }

    private String buildSubscriptionSubject(IWorkbook workbook, LanguageCode languageCode)
    {
        // The workbook name is the argument formatted into the localized subject.
        return m_localizedStrings.get(PUBLISH_BUNDLES_WORKBOOK_SUBSCRIPTION_SUBJECT, languageCode, workbook.getName());
    }

    private String buildSubscriptionMessage(IAuthenticatedUser authenticatedUser,
                                            IWorkbook workbook,
                                            LanguageCode languageCode)
    {
        // The body names the workbook's parent project, looked up as the subscribing user, rather
        // than the workbook itself. The returned project is dereferenced directly.
        String projectName = m_projectService.getParentProject(authenticatedUser,
                                                               ContentType.WORKBOOK,
                                                               workbook.getId()).getName();
        return m_localizedStrings.get(PUBLISH_BUNDLES_WORKBOOK_SUBSCRIPTION_MESSAGE, languageCode, projectName);
    }

    private ISchedule createWorkbookSubscriberSchedule()
    {
        m_logger.info("Creating new subscription schedule with name \"{}\"", WORKBOOK_SUBSCRIBER_SCHEDULE_NAME);

        // The schedule is created under the service process user rather than the user who
        // triggered the subscription.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_schedulingService.createSchedule(serviceUser, buildScheduleAttributes());
    }

    /**
     * Validates that the found schedule is what
     * we anticipated when it was created.
     */
    private void validateFoundSchedule(IAuthenticatedUser authenticatedUser, final ISchedule schedule)
    {
        ISchedule.ScheduledAction scheduleAction = schedule.getScheduledAction();
        m_logger.info("Found schedule with id={} name=\"{}\" schedule_action={}",
                      schedule.getId(),
                      schedule.getName(),
                      scheduleAction);

        // Only the scheduled action is compared, so a schedule found with the right action but a
        // different recurrence, priority or visibility is used as it stands. When the action is
        // wrong, the update runs as the subscribing user, unlike creation, which uses the service
        // process user.
        if (scheduleAction != ISchedule.ScheduledAction.SUBSCRIPTION)
        {
            m_logger.error("Schedule did not have the expected ScheduleAction. Updating the schedule with the expected attributes.");
            m_schedulingService.updateSchedule(authenticatedUser, schedule.getId(), buildScheduleAttributes());
        }
    }
 }
