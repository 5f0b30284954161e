/*
 * Builds the email sent to a user when a flow run fails, is cancelled by throttling, or pushes its
 * schedules past the auto-suspension threshold. The constructor looks up the site and flow as the
 * site's service-process user, keeps only the failed or cancelled output step runs, decides the
 * suspended state and status string, and derives the run error once. buildTemplate then fills the
 * shared FlowRunFailureNotificationTemplate, and getHtml and getText render whatever it stored.
 * getSubject and the title and explanation helpers branch on the same suspended and throttled
 * flags, so each part of one email tells the same story.
 */
package com.elverel.domain.content.flows.util;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunError;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.IFlowService.FinishCode;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class FlowRunFailureNotificationHelper implements INotificationHelper {

    /**
     * Package-visible so tests can inspect the content that buildTemplate writes.
     */
    @VisibleForTesting
    final FlowRunFailureNotificationTemplate m_template;
    private final IAppConfig m_app;
    private final LanguageCode m_languageCode;
    private final ILocalizedStrings m_localizedStrings;
    private final IUser m_user;
    private final IUserService m_userService;
    private final ISite m_site;
    private final IFlowRun m_flowRun;
    private final IFlow m_flow;
    private final List<IFlowOutputStepRun> m_failedFlowOutputStepRuns;
    private final FlowErrorHelper m_flowErrorHelper;
    private final String m_statusString;
    private final int m_failureCount;
    /**
     * True only when auto-suspension is on, the threshold is positive and failureCount has reached
     * it. For example, a threshold of 5 with a count of 5 gives true, a count of 4 gives false,
     * and a threshold of 0 always gives false.
     */
    private boolean m_suspended;
    private boolean m_throttled;
    private final boolean m_autoSuspendFlows;
    private final int m_failureThresholdForRunPrevention;
    private final List<ITask> m_tasks;
    /**
     * Tasks whose consecutive failure count is at or above the threshold. A threshold of 0 would
     * let every task through, but this list is read only when m_suspended is true, which requires
     * a positive threshold.
     */
    private final List<ITask> m_failingTasks;
    private final Map<Integer, String> m_taskIdToScheduleName;
    private final IFlowRunError m_error;

    public FlowRunFailureNotificationHelper(IAppConfig app, ILocalizedStrings localizedStrings,
            LanguageCode languageCode, IUser user, IUserService userService, ISiteService siteService,
            IAuthorizationService authorizationService, int siteId,
            IFlowRun flowRun, IFlowService flowService,
            FlowErrorHelper flowErrorHelper, List<IFlowOutputStepRun> flowOutputStepRuns, int failureCount,
            List<ITask> tasks, Map<Integer, String> taskIdToScheduleName, boolean throttled) {
        this.m_app = app;
        this.m_template = new FlowRunFailureNotificationTemplate(localizedStrings, languageCode);
        this.m_languageCode = languageCode;
        this.m_localizedStrings = localizedStrings;
        this.m_user = user;
        this.m_userService = userService;

        // The site and flow are read with the service-process user's rights, not the recipient's.
        IAuthenticatedUser serviceProcessUser = authorizationService.getAuthenticatedServiceProcessUser(siteId);
        this.m_site = siteService.getSite(serviceProcessUser, siteId);
        this.m_flowRun = flowRun;
        this.m_flow = flowService.getFlow(serviceProcessUser, flowRun.getFlowId());

        // Successful steps are dropped, so both the error lookup and the listed step names reflect
        // only Failure and Cancelled runs.
        this.m_failedFlowOutputStepRuns = flowOutputStepRuns.stream()
                .filter(fosr -> fosr.getFinishCode().equals(FinishCode.Failure) || fosr.getFinishCode().equals(FinishCode.Cancelled))
                .collect(Collectors.toList());

        this.m_flowErrorHelper = flowErrorHelper;
        this.m_autoSuspendFlows = m_app.getBool("features.autoSuspendFlowTasks");
        this.m_failureThresholdForRunPrevention = m_app.getInt("backgrounder.flow_failure_threshold_for_run_prevention");

        this.m_failureCount = failureCount;
        this.m_suspended = m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0 &&
                failureCount >= m_failureThresholdForRunPrevention;
        this.m_throttled = throttled;

        // Suspension takes precedence over throttling, and throttling over plain failure. A
        // suspended run that was also throttled still reads as suspended.
        this.m_statusString = m_suspended ?
                m_localizedStrings.get("backgrounder.notification.refresh.suspended.status", languageCode) :
                    m_throttled ?
                            m_localizedStrings.get("backgrounder.notification.flowrun.cancelled.status", languageCode) :
                                m_localizedStrings.get("backgrounder.notification.flowrun.failure.status", languageCode);

        this.m_tasks = tasks;
        this.m_failingTasks = m_tasks.stream()
                .filter(task -> task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention)
                .collect(Collectors.toList());
        this.m_taskIdToScheduleName = taskIdToScheduleName;

        // Computed once here and reused by the message, resolution and explanation text.
        // getErrorMessage accepts a null result.
        this.m_error = m_flowErrorHelper.getFlowRunError(m_failedFlowOutputStepRuns);
    }

    @Override
    public boolean buildTemplate() {

        ISystemUser sysUser = m_user.getSystemUser();
        SystemUserId sysUserId = sysUser.getSystemUserId();
        Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);

        // The zone name and the numeric offset are both handed to formatDate for the two
        // timestamps below.
        Optional<TimeZone> localTimeZone = NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);

        String vizportalUrlPrefix = m_app.getString("svcmonitor.notification.smtp.canonical_url");

        List<String> failedFlowOutputStepNames = m_failedFlowOutputStepRuns.stream()
                .map(fosr -> fosr.getFlowOutputStep().getName())
                .collect(Collectors.toList());

        m_template.setContent(ContentKey.FLOW_RUN_TITLE, getFlowRunTitle());
        m_template.setContent(ContentKey.SITE_NAME,
                m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, m_site.getName()));
        m_template.setContent(ContentKey.FLOW_RUN_ID, Integer.toString(m_flowRun.getId()));

        m_template.setContent(ContentKey.FLOW_FAILURE_STATUS, getErrorMessage());
        m_template.setContent(ContentKey.FAILED_AT_TIME,
                NotificationTemplate.formatDate(m_flowRun.getCompletedAt(), localTimeZoneOffset, localTimeZone));
        m_template.setContent(ContentKey.FLOW_START_AT_TIME,
                NotificationTemplate.formatDate(m_flowRun.getStartedAt(), localTimeZoneOffset, localTimeZone));

        // Whole minutes, truncated by toMinutes: a run of 2 min 59 s shows "2". If either
        // timestamp is null, the duration stays an empty string.
        String duration = "";
        if (m_flowRun.getStartedAt() != null && m_flowRun.getCompletedAt() != null) {
            duration = Integer.toString((int)Duration.between(m_flowRun.getStartedAt().toInstant(), m_flowRun.getCompletedAt().toInstant()).toMinutes());
        }
        m_template.setContent(ContentKey.FLOW_RUN_DURATION, duration);

        m_template.setContent(ContentKey.RESOLUTION_DETAIL,
                m_localizedStrings.get(m_flowErrorHelper.getActionMessageKey(m_error), m_languageCode));
        m_template.setContent(ContentKey.FOOTER_LINE1,
                m_localizedStrings.get(ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, m_user.getEmail()));
        m_template.setContent(ContentKey.USER_SETTING_URL, UrlHelper.getUserSettingUrl(vizportalUrlPrefix, m_site.getUrlNamespace(), m_userService.getFullyQualifiedName(m_user.getId())));
        m_template.setContent(ContentKey.SITE_URL, UrlHelper.getSiteUrl(vizportalUrlPrefix, m_site.getUrlNamespace()));
        m_template.setContent(ContentKey.OBJECT_URL, UrlHelper.getFlowUrl(vizportalUrlPrefix, m_site.getUrlNamespace(), m_flowRun.getFlowId()));

        m_template.setContent(ContentKey.FLOW_NAME,
                m_localizedStrings.get(ContentKey.FLOW_NAME.getLocalizedStringKey(), m_languageCode, m_flow.getName()));

        // The guard cannot fire here, because m_suspended already implies the feature is on.
        // Schedule names come from m_taskIdToScheduleName, and tasks without an entry are skipped.
        // An empty style shows the schedule block, while the else branch hides it with
        // display:none and blanks both fields.
        if (m_suspended) {
            throwIfFlowSuspensionDisabled();
            String failingTaskNames = m_failingTasks.stream()
                    .map(task -> m_taskIdToScheduleName.get(task.getId()))
                    .filter(name -> name != null)
                    .collect(Collectors.joining(", "));
            m_template.setContent(ContentKey.FLOW_FAILED_SCHEDULES, failingTaskNames);
            m_template.setContent(ContentKey.FLOW_FAILED_SCHEDULES_PROMPT,
                    m_localizedStrings.get(ContentKey.FLOW_FAILED_SCHEDULES_PROMPT.getLocalizedStringKey(), m_languageCode));
            m_template.setContent("selectivelyHiddenSchedulesStyle", "");
        } else {
            m_template.setContent(ContentKey.FLOW_FAILED_SCHEDULES, "");
            m_template.setContent(ContentKey.FLOW_FAILED_SCHEDULES_PROMPT, "");
            m_template.setContent("selectivelyHiddenSchedulesStyle", "display:none;");
        }

        // Filled after the schedule fields. Its content depends on the suspension setting, not
        // only on m_suspended.
        m_template.setContent(ContentKey.EXPLANATION, getExplanationMessage());

        m_template.setContent(ContentKey.FLOW_FAILED_OUTPUT_STEPS, String.join(", ", failedFlowOutputStepNames));

        // Always reports success; failures surface only as exceptions from the lookups above.
        return true;
    }
    
    /**
     * The object name gets a leading space so it can be appended directly to the message. With no
     * error or no object name, an empty string is passed instead.
     */
    private String getErrorMessage() {
        // The message key comes from the error helper, and the object-name argument is either
        // empty or space-prefixed.
        return m_localizedStrings.get(m_flowErrorHelper.getErrorMessageKey(m_error), m_languageCode,
                m_error == null || m_error.getErrorObjectName() == null ? "" : " " + m_error.getErrorObjectName());
    }
    
    /**
     * With suspension disabled, the explanation just repeats the error message; with it enabled,
     * suspension details are added.
     */
    private String getExplanationMessage() {
        if (m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0) {
            // If flow suspension feature is enabled
            return getExplanationMessageSuspensionEnabled();
        } else {
            return getErrorMessage();
        }
    }

    /**
     * Three cases. A suspended run gets the suspension explanation with the threshold. A run with
     * a positive failure count gets the error message plus a pluralized sentence, for example
     * count 2 and threshold 5 with an optional schedule phrase. Otherwise the error message is
     * used alone.
     */
    private String getExplanationMessageSuspensionEnabled() {
        throwIfFlowSuspensionDisabled();
        String explanationMessage;
        if (m_suspended) {
            explanationMessage = m_localizedStrings.get(ContentKey.FLOW_SUSPENDED_EXPLANATION.getLocalizedStringKey(), m_languageCode,
                    m_failureThresholdForRunPrevention);
        } else if (m_failureCount > 0) {
            String schedulePhrase = "";
            // Only the first task's schedule is named. If it has no schedule name, the phrase
            // stays empty and the pluralized text still receives an empty argument.
            if (m_tasks.size() > 0) {
                ITask task = m_tasks.get(0);
                String scheduleName = m_taskIdToScheduleName.get(task.getId());
                if (scheduleName != null) {
                    schedulePhrase = m_localizedStrings.get("backgrounder.notification.explanation.failed.flowrun.suspension.schedule_phrase",
                            m_languageCode, scheduleName);
                }
            }
            explanationMessage = getErrorMessage() +
                m_localizedStrings.getPluralized("backgrounder.notification.explanation.failed.flowrun.suspension",
                        m_languageCode, m_failureCount,
                        m_failureCount, schedulePhrase, m_failureThresholdForRunPrevention);
        } else {
            explanationMessage = getErrorMessage();
        }

        return explanationMessage;
    }

    /**
     * Guards paths that make sense only when auto-suspension is enabled with a positive threshold.
     * It uses the same condition that m_suspended and getExplanationMessage check.
     */
    private void throwIfFlowSuspensionDisabled() {
        if (!(m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0)) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private String getFlowRunTitle() {
        String flowRunTitle;

        if (m_suspended) {
            throwIfFlowSuspensionDisabled();
            // More than one failing task uses the plural title; zero or one uses the singular. The
            // count is passed in either case.
            if (m_failingTasks.size() > 1) {
                flowRunTitle = m_localizedStrings.get(ContentKey.FLOW_SUSPENDED_TITLE_PLURAL.getLocalizedStringKey(), m_languageCode,
                        m_flow.getName(), m_failingTasks.size());
            } else {
                flowRunTitle = m_localizedStrings.get(ContentKey.FLOW_SUSPENDED_TITLE_SINGULAR.getLocalizedStringKey(), m_languageCode,
                        m_flow.getName(), m_failingTasks.size());
            }
        } else {
            flowRunTitle = m_localizedStrings.get(ContentKey.FLOW_RUN_TITLE.getLocalizedStringKey(), m_languageCode, m_statusString);
        }

        return flowRunTitle;
    }

    @Override
    public String getSubject() {
        // The suspended subject names only the flow. The normal subject carries the run id, the
        // status string and the flow name.
        if (m_suspended) {
            throwIfFlowSuspensionDisabled();
            return m_localizedStrings.get("backgrounder.notification.flowrun.suspended.subject", m_languageCode, m_flow.getName());
        } else {
            return m_localizedStrings.get("backgrounder.notification.flowrun.subject", m_languageCode, m_flowRun.getId(), m_statusString, m_flow.getName());
        }
    }

    @Override
    public String getHtml() throws IOException {
        // Renders the content stored by buildTemplate.
        return m_template.getHtml();
    }

    @Override
    public String getText() {
        return m_template.getText();
    }

    @Override
    public List<ImageEmailAttachment> getImages() {
        // No inline images are attached; a fresh empty list is returned on each call.
        return new ArrayList<>();
    }

    @Override
    public void cleanUp() {
        return;
    }

}
