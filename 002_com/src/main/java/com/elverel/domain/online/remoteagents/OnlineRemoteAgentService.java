/*
 * Connects the application to a remote agent server over Thrift. It manages per-datasource refresh
 * settings (refresh mode, agent assignment and reservation, expected duration, refresh schedules),
 * remote agents, workflows, extract refreshes and site-level agent settings. Each remote call
 * follows the same path: build a request stamped with fresh request info from getAndLogRequestInfo
 * and a session-token auth from getAuth, send it through a client from the shared provider, log
 * the response info, then convert the result into domain objects. Any TException is turned into a
 * domain runtime exception by translateException. Schedule edits are read-modify-write: the whole
 * schedule list is fetched, changed locally, and sent back as a complete replacement through one
 * update request.
 */
package com.elverel.domain.online.remoteagents;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.elverel.domain.online.remoteagents.ThriftConversion.toThrift;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.datasourcerefresh.DatasourceRefreshProperties;
import com.elverel.datasourcerefresh.DatasourceRefreshSchedule;
import com.elverel.datasourcerefresh.GetDatasourceRefreshPropertiesRequest;
import com.elverel.datasourcerefresh.GetDatasourceRefreshPropertiesResponse;
import com.elverel.datasourcerefresh.ListDatasourceRefreshPropertiesRequest;
import com.elverel.datasourcerefresh.ListDatasourceRefreshPropertiesResponse;
import com.elverel.datasourcerefresh.RemoveDatasourceRefreshPropertiesRequest;
import com.elverel.datasourcerefresh.RemoveDatasourceRefreshPropertiesResponse;
import com.elverel.datasourcerefresh.ScheduleRecurrence;
import com.elverel.datasourcerefresh.UpdateDatasourceRefreshPropertiesRequest;
import com.elverel.datasourcerefresh.UpdateDatasourceRefreshPropertiesResponse;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.content.ExtractRefreshType;
import com.elverel.domain.content.datasources.DatasourceRefreshMode;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.util.CronSpecial;
import com.elverel.remoteagents.CompleteWorkflowRequest;
import com.elverel.remoteagents.CompleteWorkflowResponse;
import com.elverel.remoteagents.GetDatasourceRemoteQueryAgentRequest;
import com.elverel.remoteagents.GetDatasourceRemoteQueryAgentResponse;
import com.elverel.remoteagents.GetRemoteAgentSiteSettingsRequest;
import com.elverel.remoteagents.GetRemoteAgentSiteSettingsResponse;
import com.elverel.remoteagents.ListAgentsRequest;
import com.elverel.remoteagents.ListAgentsResponse;
import com.elverel.remoteagents.NotifyAllowLiveQuerySettingChangedRequest;
import com.elverel.remoteagents.NotifyAllowLiveQuerySettingChangedResponse;
import com.elverel.remoteagents.RefreshDatasourceExtractRequest;
import com.elverel.remoteagents.RefreshDatasourceExtractResponse;
import com.elverel.remoteagents.RemoveAgentRequest;
import com.elverel.remoteagents.RemoveAgentResponse;
import com.elverel.remoteagents.UpdateAgentsRequest;
import com.elverel.remoteagents.UpdateAgentsResponse;
import com.elverel.remoteagents.UpdateDatasourceRemoteQueryAgentRequest;
import com.elverel.remoteagents.UpdateDatasourceRemoteQueryAgentResponse;
import com.elverel.remoteagents.UpdateRemoteAgentSiteSettingsRequest;
import com.elverel.remoteagents.UpdateRemoteAgentSiteSettingsResponse;
import com.elverel.services.remoteagents.thrift.ServiceErrorCategory;
import com.elverel.services.remoteagents.thrift.ServiceException;
import com.elverel.services.remoteagents.thrift.ServiceRequestInfo;
import com.elverel.services.remoteagents.thrift.ServiceResponseInfo;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;
import com.elverel.services.remoteagents.thrift.ThriftUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
@ConditionalOnAppConfiguration(key="saas.bridge.enabled")
public class OnlineRemoteAgentService implements IRemoteAgentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineRemoteAgentService.class);

    /**
     * Supplies the Thrift clients for the datasource-refresh-properties service and the
     * remote-agent service; every remote call in this class goes through it.
     */
    private final RemoteAgentServerThriftClientProvider m_thriftClientProvider;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private final ISiteService m_siteService;

    @Autowired
    public OnlineRemoteAgentService(
            RemoteAgentServerThriftClientProvider thriftClientProvider,
            IBridgeFeatureConfigService aBridgeFeatureConfigService,
            ISiteService siteService) {
        m_thriftClientProvider = thriftClientProvider;
        m_bridgeFeatureConfigService = aBridgeFeatureConfigService;
        m_siteService = siteService;

    }

    /**
     * Returns the schedules from getDatasourceRefreshProperties, so they carry the same filled-in
     * recurrences described there.
     */
    public List<IDatasourceRemoteRefreshSchedule> getDatasourceRemoteRefreshSchedules(IAuthenticatedUser user, String datasourceUri) {
        return getDatasourceRefreshProperties(user, datasourceUri).getRefreshSchedules();
    }

    /**
     * Schedules that arrive with only a cron definition get a recurrence derived from that
     * definition, so callers can always read a recurrence from the returned schedules.
     */
    public IDatasourceRemoteRefreshProperties getDatasourceRefreshProperties(
            IAuthenticatedUser user, String datasourceUri) {
        final com.elverel.datasourcerefresh.DatasourceRefreshProperties thriftObject =
                getThriftDatasourceRefreshProperties(user, datasourceUri);
        // The loop changes the Thrift objects in place before they are wrapped, so the wrapper
        // below sees the derived recurrences.
        for(final com.elverel.datasourcerefresh.DatasourceRefreshSchedule schedule : thriftObject.getRefreshSchedules()) {
            if(schedule.isSetScheduleRecurrence()) {
                continue;
            }
            // A schedule with neither a recurrence nor a definition fails here with a
            // NullPointerException carrying this message.
            checkNotNull(schedule.getDefinition(), "schedule's definition should be set");
            schedule.setScheduleRecurrence(
                    toThrift(RemoteAgentCronExprConverter.convertBridgeCronStringToSchedule(schedule.getDefinition()))
            );
        }
        final IDatasourceRemoteRefreshProperties domainObject = new DatasourceRemoteRefreshProperties(thriftObject);
        return domainObject;
    }

    /**
     * Raw fetch used by every read-modify-write schedule method; it returns the Thrift object
     * without filling in recurrences, so its schedules keep whatever the server sent.
     */
    private DatasourceRefreshProperties getThriftDatasourceRefreshProperties(IAuthenticatedUser user, String datasourceUri) {
        final GetDatasourceRefreshPropertiesRequest request = new GetDatasourceRefreshPropertiesRequest()
                .setInfo(getAndLogRequestInfo(GetDatasourceRefreshPropertiesRequest.class))
                .setAuth(getAuth(user))
                .setDatasourceUri(datasourceUri);
        try {
            GetDatasourceRefreshPropertiesResponse response = this.m_thriftClientProvider.getDatasourceRefreshPropertiesServiceClient().get(request);
            log(response.getInfo());
            return response.getRefreshProperties();
        } catch (TException e) {
            throw translateException(e);
        }
    }


    /**
     * Lists the refresh properties of every datasource assigned to the named agent; the time zone
     * id is sent as the default time zone for the server to use.
     */
    public List<IDatasourceRemoteRefreshProperties> getRemoteAgentDatasources(
            final IAuthenticatedUser user, final String remoteAgentName, final String timeZoneId) {
        // Both checks throw IllegalArgumentException before any request is built, so a blank name
        // or time zone never reaches the server.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(remoteAgentName), "remoteAgentName cannot be null or empty");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(timeZoneId), "timeZoneId cannot be null or empty");

        final ListDatasourceRefreshPropertiesRequest getDatasourcesRequest = new ListDatasourceRefreshPropertiesRequest()
                .setInfo(getAndLogRequestInfo(ListDatasourceRefreshPropertiesRequest.class))
                .setAuth(getAuth(user))
                .setRemoteAgentName(remoteAgentName)
                .setDefaultTimeZoneId(timeZoneId);

        try {
            ListDatasourceRefreshPropertiesResponse response = m_thriftClientProvider.getDatasourceRefreshPropertiesServiceClient().getList(getDatasourcesRequest);
            log(response.getInfo());
            List<DatasourceRefreshProperties> items = response.getRefreshProperties();
            // The list is pre-sized to the response size, because each Thrift item maps to exactly
            // one wrapper in the same order.
            List<IDatasourceRemoteRefreshProperties> result = new ArrayList<>(items.size());
            for (DatasourceRefreshProperties item : items) {
                result.add(new DatasourceRemoteRefreshProperties(item));
            }
            return result;
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Sends an update whose only payload field is the refresh mode; info, auth and datasource URI
     * are added later by the shared update helper.
     */
    public void updateDatasourceRefreshMode(
            IAuthenticatedUser user,
            String datasourceUri,
            DatasourceRefreshMode mode) {
        updateDatasourceRefreshPropertiesWithThriftRequest(
                user, datasourceUri,
                new UpdateDatasourceRefreshPropertiesRequest().setRefreshMode(toThrift(mode)));
    }

    /**
     * Sets the agent name and the reservation id together in one update request, with the workflow
     * id used as the reservation id.
     */
    public void updateDatasourceAgent(IAuthenticatedUser user, String datasourceUri, String remoteAgentName, String workflowId) {
        updateDatasourceRefreshPropertiesWithThriftRequest(
                user, datasourceUri,
                new UpdateDatasourceRefreshPropertiesRequest()
                        .setRemoteAgentName(remoteAgentName)
                        .setRemoteAgentReservationId(workflowId));
    }

    /**
     * Updates only the reservation id. The server may report which agent holds the datasource, and
     * that name is returned when the response has it set; otherwise the result is empty.
     */
    public Optional<String> updateDatasourceAgentReservation(
            final IAuthenticatedUser user,
            final String datasourceUri,
            final String remoteAgentReservationId) {

        UpdateDatasourceRefreshPropertiesResponse response = updateDatasourceRefreshPropertiesWithThriftRequest(
                user, datasourceUri,
                new UpdateDatasourceRefreshPropertiesRequest()
                        .setRemoteAgentReservationId(remoteAgentReservationId));

        return response.isSetRemoteAgentName() ? Optional.of(response.getRemoteAgentName()) : Optional.<String>empty();
    }

    /**
     * Sends only the expected refresh duration; the value is passed through unchanged with no
     * range check here.
     */
    public void updateDatasourceExpectedRefreshDuration(
            IAuthenticatedUser user,
            String datasourceUri,
            int expectedRefreshDuration) {

        updateDatasourceRefreshPropertiesWithThriftRequest(
                user, datasourceUri,
                new UpdateDatasourceRefreshPropertiesRequest()
                        .setExpectedRefreshDuration(expectedRefreshDuration));
    }

    /**
     * The recurrence is turned into its single cron definition first, so a recurrence that needs
     * more than one cron expression fails with InvalidParameterException before any remote call.
     */
    public void addNewDatasourceRefreshSchedule(IAuthenticatedUser user, String datasourceUri,
            IScheduleRecurrence scheduleRecurrence, ExtractRefreshType refreshType) {
        addNewDatasourceRefreshScheduleInternal(user, datasourceUri, getCronExpression(scheduleRecurrence), scheduleRecurrence, refreshType);
    }

    /**
     * Looks for an existing schedule that matches by recurrence or, failing that, by definition.
     * When one is found, it either does nothing or only changes its refresh type, so the same
     * schedule is never added twice.
     */
    private void addNewDatasourceRefreshScheduleInternal(IAuthenticatedUser user, String datasourceUri,
            String scheduleDefinition, IScheduleRecurrence scheduleRecurrence, ExtractRefreshType refreshType) {
        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> existingThriftSchedules =
                getThriftDatasourceRefreshProperties(user, datasourceUri).getRefreshSchedules();
        final com.elverel.datasourcerefresh.ExtractRefreshType type = toThrift(refreshType);
        // reuse an existing schedule with the same recurrence or definition to avoid duplicates
        final Optional<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> matchedSchedule =
                findMatchedDatasourceRefreshSchedule(existingThriftSchedules, scheduleDefinition, scheduleRecurrence);

        // A match with the same refresh type causes no request at all, even if its stored
        // recurrence differs from the one passed in.
        if(matchedSchedule.isPresent()) {
            final com.elverel.datasourcerefresh.DatasourceRefreshSchedule schedule = matchedSchedule.get();
            // The matched schedule is an element of existingThriftSchedules, so changing it in
            // place and sending that list updates the schedule while keeping every other one.
            if(!Objects.equals(schedule.getRefreshType(), type)) {
                schedule.setRefreshType(type);
                schedule.setScheduleRecurrence(toThrift(scheduleRecurrence));
                updateDatasourceRefreshSchedulesWithThriftList(user, datasourceUri, existingThriftSchedules);
            }
            return;
        }

        final com.elverel.datasourcerefresh.DatasourceRefreshSchedule newThriftSchedule =
                new com.elverel.datasourcerefresh.DatasourceRefreshSchedule();
        newThriftSchedule.setDefinition(scheduleDefinition);
        newThriftSchedule.setRefreshType(type);
        newThriftSchedule.setScheduleRecurrence(toThrift(scheduleRecurrence));
        // The replacement list is the existing schedules followed by the new one. For example, two
        // existing schedules give a three-element list, the new schedule last.
        ImmutableList.Builder<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> updatedThriftSchedules =
                ImmutableList.builder();
        updatedThriftSchedules.addAll(existingThriftSchedules);
        updatedThriftSchedules.add(newThriftSchedule);
        updateDatasourceRefreshSchedulesWithThriftList(user, datasourceUri, updatedThriftSchedules.build());
    }

    /**
     * Removes every schedule whose definition is in the given set. Definitions compare as exact
     * strings, so a cron string with different spacing does not match.
     */
    public void removeDatasourceRefreshSchedulesMatchingDefinitions(IAuthenticatedUser user, String datasourceUri,
                Set<String> scheduleDefinitionsToRemove) {
        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> existingThriftSchedules =
                Collections.unmodifiableList(getThriftDatasourceRefreshProperties(user, datasourceUri).getRefreshSchedules());
        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> modifiableThriftSchedules =
                new ArrayList(existingThriftSchedules);
        final boolean removed = modifiableThriftSchedules.removeIf((schedule) ->
                scheduleDefinitionsToRemove.contains(schedule.getDefinition())
        );
        // The update is sent only when at least one schedule was dropped, so a set with no matches
        // makes no write call.
        if(removed) {
            updateDatasourceRefreshSchedulesWithThriftList(user, datasourceUri, modifiableThriftSchedules);
        }
    }

    /**
     * Removes the datasource's refresh properties on the server in one call, instead of editing
     * the schedule list.
     */
    public void removeDatasourceRefreshSchedules(
            final IAuthenticatedUser user,
            final String datasourceUri) {

        final RemoveDatasourceRefreshPropertiesRequest request = new RemoveDatasourceRefreshPropertiesRequest()
                .setInfo(getAndLogRequestInfo(RemoveDatasourceRefreshPropertiesRequest.class))
                .setAuth(getAuth(user))
                .setDatasourceUri(datasourceUri);

        try {
            RemoveDatasourceRefreshPropertiesResponse response = this.m_thriftClientProvider.getDatasourceRefreshPropertiesServiceClient().remove(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Only the updated recurrence is converted to a cron definition; the initial definition is
     * taken from the caller as given and is used to find the schedule to change.
     */
    public void updateDatasourceRefreshSchedule(IAuthenticatedUser user, String datasourceUri,
            String initialScheduleDefinition,
            IScheduleRecurrence initialScheduleRecurrence,
            IScheduleRecurrence updatedScheduleRecurrence,
            ExtractRefreshType initialRefreshType,
            ExtractRefreshType updatedRefreshType) {
        updateDatasourceRefreshScheduleInternal(user, datasourceUri, initialScheduleDefinition,
                initialScheduleRecurrence,
                getCronExpression(updatedScheduleRecurrence),
                updatedScheduleRecurrence, initialRefreshType, updatedRefreshType);
    }

    private void updateDatasourceRefreshScheduleInternal(IAuthenticatedUser user, String datasourceUri,
            String initialScheduleDefinition,
            IScheduleRecurrence initialScheduleRecurrence,
            String updatedScheduleDefinition,
            IScheduleRecurrence updatedScheduleRecurrence,
            ExtractRefreshType initialRefreshType,
            ExtractRefreshType updatedRefreshType) {
        // Nothing is fetched or sent when definition, refresh type and recurrence are all
        // unchanged; recurrences are compared in their Thrift form.
        if(Objects.equals(updatedScheduleDefinition, initialScheduleDefinition) &&
                Objects.equals(updatedRefreshType, initialRefreshType) &&
                Objects.equals(toThrift(updatedScheduleRecurrence), toThrift(initialScheduleRecurrence))) {
            return;
        }

        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> existingThriftSchedules =
                Collections.unmodifiableList(getThriftDatasourceRefreshProperties(user, datasourceUri).getRefreshSchedules());
        // The copy holds the same schedule objects as the fetched list, so the in-place changes
        // below on the matched element show up in the list that is sent.
        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> modifiableThriftSchedules =
                new ArrayList<>(existingThriftSchedules);
        final Optional<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> matchingThriftSchedule =
                findMatchedDatasourceRefreshSchedule(existingThriftSchedules, initialScheduleDefinition, initialScheduleRecurrence);
        // When no schedule matches the initial recurrence or definition, the method returns
        // without error and without writing.
        if(!matchingThriftSchedule.isPresent()) {
            return;
        }
        // Definition, refresh type and recurrence are all overwritten on the matched schedule, so
        // the stored definition and recurrence stay consistent with each other.
        matchingThriftSchedule.get().setDefinition(updatedScheduleDefinition);
        matchingThriftSchedule.get().setRefreshType(toThrift(updatedRefreshType));
        matchingThriftSchedule.get().setScheduleRecurrence(toThrift(updatedScheduleRecurrence));

        updateDatasourceRefreshSchedulesWithThriftList(user, datasourceUri, modifiableThriftSchedules);
    }

    /**
     * Matching has two stages. With a recurrence given, a schedule whose Thrift recurrence equals
     * it is preferred. If there is none, or no recurrence was given, a schedule with an equal
     * definition is used. When several schedules match, findAny returns one of them.
     */
    private Optional<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> findMatchedDatasourceRefreshSchedule(
            List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> thriftSchedules,
            String scheduleDefinition, IScheduleRecurrence scheduleRecurrence) {
        Optional<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> matchedSchedule = Optional.empty();
        // A null recurrence skips the recurrence stage, so matching then depends only on the
        // definition.
        if(scheduleRecurrence != null) {
            ScheduleRecurrence recurrence = toThrift(scheduleRecurrence);
            matchedSchedule = thriftSchedules.stream().filter(
                    sched -> Objects.equals(recurrence, sched.getScheduleRecurrence())
                    ).findAny();
        }
        if(!matchedSchedule.isPresent()) {
            matchedSchedule = thriftSchedules.stream().filter(
                sched -> Objects.equals(scheduleDefinition, sched.getDefinition())
            ).findAny();
        }
        return matchedSchedule;
    }

    /**
     * Removes schedules in two passes: first those whose stored recurrence is in the set, then
     * those whose definition equals the cron expression computed for one of the recurrences. This
     * also catches schedules stored with only a definition.
     */
    public void removeDatasourceRefreshSchedulesMatchingRecurrences(IAuthenticatedUser user, String datasourceUri,
            Set<IScheduleRecurrence> scheduleRecurrencesToRemove) {
        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> existingThriftSchedules =
                Collections.unmodifiableList(getThriftDatasourceRefreshProperties(user, datasourceUri).getRefreshSchedules());
        final List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> modifiableThriftSchedules =
                new ArrayList(existingThriftSchedules);

        // Recurrences are compared in their Thrift form, because that is the form stored on each
        // schedule.
        Set<ScheduleRecurrence> thriftScheduleRecurrencesToRemove =
                scheduleRecurrencesToRemove.stream().map(s -> toThrift(s)).collect(Collectors.toSet());

        final boolean recurrenceRemoved = modifiableThriftSchedules.removeIf((schedule) ->
                thriftScheduleRecurrencesToRemove.contains(schedule.getScheduleRecurrence())
        );

        // also remove schedules whose definition matches the computed cron expression
        Set<String> scheduleDefinitionsToRemove =
                scheduleRecurrencesToRemove.stream().map(s -> getCronExpression(s)).collect(Collectors.toSet());
        final boolean definitionRemoved = modifiableThriftSchedules.removeIf((schedule) ->
                scheduleDefinitionsToRemove.contains(schedule.getDefinition())
        );
        // Both removal flags are computed separately before this test, so both passes always run,
        // and the list is written back once if either pass removed something.
        if(recurrenceRemoved || definitionRemoved) {
            updateDatasourceRefreshSchedulesWithThriftList(user, datasourceUri, modifiableThriftSchedules);
        }
    }

    // Only a single cron expression per recurrence is supported.
    private String getCronExpression(IScheduleRecurrence scheduleRecurrence) {
        // The converter returns a set of cron expressions. Exactly one is accepted; both zero and
        // several fail with UNABLE_TO_CONVERT_SCHEDULE, and the message includes the recurrence
        // and all the expressions it produced.
        Set<String> cronExpressions = RemoteAgentCronExprConverter.toCronExpr(scheduleRecurrence);
        if(cronExpressions.size() != 1) {
            throw new InvalidParameterException(RemoteAgentErrorCode.UNABLE_TO_CONVERT_SCHEDULE,
                    "Unable to convert " + scheduleRecurrence +
                    " into one cron expression. It is converted into cron expressions of " + cronExpressions);
        }
        // The single expression is normalized by grouping day-of-week runs, so the definitions
        // stored and compared by this class use the grouped form.
        return groupContinuousDayOfWeekAsInterval(cronExpressions.iterator().next());
    }

    /**
      Convert runs of continuous `Day-of-Week` values in a cron expression into ranges.
      Expressions with fewer than six fields are returned unchanged.
     */
    @VisibleForTesting
    protected static String groupContinuousDayOfWeekAsInterval(String cronExpression) {
        // The expression is split on runs of whitespace, and the sixth field (index 5) is treated
        // as day of week. If the field changes, it is rejoined with single spaces, so extra
        // spacing between fields is lost.
        String[] parts = cronExpression.split("\\s+");
        if (parts.length < 6) {
            return cronExpression;
        }
        String dayOfWeek = parts[5];
        final String separator = CronSpecial.Also.getStringValue();
        // A day-of-week field with no Also separator holds a single value or an already grouped
        // form, and is returned untouched.
        if (!dayOfWeek.contains(separator)) {
            return cronExpression;
        }
        // Each value between separators must be a plain integer; a name or a range such as one
        // built with the Range separator makes Integer.parseInt throw NumberFormatException.
        List<Integer> nums = Arrays.stream(dayOfWeek.split(separator))
                .map(n -> Integer.parseInt(n))
                .collect(Collectors.toList());

        // sorted so that consecutive days end up next to each other
        Collections.sort(nums);
        LinkedList<Integer> interval = new LinkedList<>();
        List<String> fieldValue = new ArrayList<>();
        // Scans the sorted days, extending the current run while each day is one more than the
        // last and starting a new run otherwise. Example: 1,2,3,5 gives runs [1,2,3] and [5]. A
        // duplicate such as 2,2 starts a new run, because 2 is not the last day plus one.
        for (int num : nums) {
            if (!interval.isEmpty() && interval.getLast() + 1 != num) {
                fieldValue.add(formatInterval(interval));
                interval.clear();
                interval.add(num);
            } else {
                interval.add(num);
            }
        }
        // The final run is still open after the loop and has to be flushed here, or its days would
        // disappear from the field.
        if (!interval.isEmpty()) {
            fieldValue.add(formatInterval(interval));
        }
        // Runs are joined back with the Also separator. For example, 1,2,3,5 becomes the range 1
        // to 3 followed by the Also separator and 5.
        parts[5] = String.join(separator, fieldValue);
        return String.join(" ", parts);

    }

    /**
     * A run longer than two days becomes first Range last; a run of one or two days stays a
     * separator-joined list. For example, [1,2,3] turns into a range, while [4,5] stays 4 and 5
     * joined by the Also separator.
     */
    private static String formatInterval(LinkedList<Integer> interval) {
        return interval.size() > 2 ?  // intervals of up to two days stay listed instead of becoming a range
                String.format("%d%s%d", interval.getFirst(), CronSpecial.Range.getStringValue(), interval.getLast()) :
                String.join(CronSpecial.Also.getStringValue(),
                        interval.stream().map(n -> String.valueOf(n)).collect(Collectors.toList()));
    }

    /**
     * Sends the given list as the complete set of schedules. Any schedule left out of the list is
     * dropped on the server, which is why callers always start from the fetched list.
     */
    private void updateDatasourceRefreshSchedulesWithThriftList(IAuthenticatedUser user, String datasourceUri,
            List<com.elverel.datasourcerefresh.DatasourceRefreshSchedule> thriftSchedules) {
        updateDatasourceRefreshPropertiesWithThriftRequest(user, datasourceUri,
                new UpdateDatasourceRefreshPropertiesRequest().setRefreshSchedules(thriftSchedules));
    }

    /**
     * Shared sender for every partial-update method. Callers fill only the fields they change, and
     * this method adds request info, auth and the datasource URI to the request object it is
     * given, then returns the raw response for callers that read from it.
     */
    private UpdateDatasourceRefreshPropertiesResponse updateDatasourceRefreshPropertiesWithThriftRequest(
            IAuthenticatedUser aUser,
            String datasourceUri,
            UpdateDatasourceRefreshPropertiesRequest request) {

        request.setInfo(getAndLogRequestInfo(UpdateDatasourceRefreshPropertiesRequest.class)).
                setAuth(getAuth(aUser)).
                setDatasourceUri(datasourceUri);

        try {
            UpdateDatasourceRefreshPropertiesResponse response = this.m_thriftClientProvider.
                    getDatasourceRefreshPropertiesServiceClient().
                    update(request);
            log(response.getInfo());
            return response;
        } catch (TException e) {
            throw translateException(e);
        }
    }


    /**
     * Same as the three-argument form with no owner filter and no datasource counts.
     */
    public List<IRemoteAgent> getRemoteAgentList(IAuthenticatedUser aUser) {
        return getRemoteAgentList(aUser, null, false);
    }

    /**
     * The owner id is set only when non-null, so a null owner leaves the field unset and no owner
     * filter is sent.
     */
    public List<IRemoteAgent> getRemoteAgentList(IAuthenticatedUser aUser, Integer aOwnerUserId, boolean includeDatasourceCount) {
        final ListAgentsRequest listRequest = new ListAgentsRequest()
                .setInfo(getAndLogRequestInfo(ListAgentsRequest.class))
                .setAuth(getAuth(aUser))
                .setIncludeDatasourceCount(includeDatasourceCount);
        if (aOwnerUserId != null) {
            listRequest.setOwnerId(aOwnerUserId);
        }
        return executeListAgentsRequest(listRequest);
    }

    @Override
    public List<IRemoteAgent> getRemoteAgentListForSite(final IAuthenticatedUser aUser, final boolean includeConnectionStatus) {
        // Asks for every agent on the site, always with datasource counts; the connection status
        // is added only when the caller asks for it.
        final ListAgentsRequest listRequest = new ListAgentsRequest()
                .setIncludeAllSiteAgents(true)
                .setInfo(getAndLogRequestInfo(ListAgentsRequest.class))
                .setAuth(getAuth(aUser))
                .setIncludeDatasourceCount(true)
                .setIncludeConnectionStatus(includeConnectionStatus);
        return executeListAgentsRequest(listRequest);
    }

    private List<IRemoteAgent> executeListAgentsRequest(ListAgentsRequest listRequest) {
        try {
            ListAgentsResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().getList(listRequest);
            log(response.getInfo());
            // Each Thrift agent becomes one RemoteAgent, and the server's order is kept.
            return response.getAgents().stream().map(RemoteAgent::new).collect(Collectors.toList());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Removes the agent with the given name through the remote-agent service; server failures come
     * back as translated domain exceptions.
     */
    public void removeRemoteAgent(IAuthenticatedUser aUser, String aRemoteAgentName) {
        final RemoveAgentRequest request = new RemoveAgentRequest()
                .setInfo(getAndLogRequestInfo(RemoveAgentRequest.class))
                .setAuth(getAuth(aUser))
                .setAgentName(aRemoteAgentName);
        try {
            RemoveAgentResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().remove(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Marks the workflow with the given id as complete on the remote-agent service.
     */
    public void completeWorkflow(IAuthenticatedUser aUser, String aWorkflowId) {
        final CompleteWorkflowRequest request = new CompleteWorkflowRequest()
                .setInfo(getAndLogRequestInfo(CompleteWorkflowRequest.class))
                .setAuth(getAuth(aUser))
                .setWorkflowId(aWorkflowId);
        try {
            CompleteWorkflowResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().completeWorkflow(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Asks the server to refresh the datasource's extract, with the refresh type converted to its
     * Thrift form.
     */
    public void refreshDatasourceExtract(IAuthenticatedUser aUser, ExtractRefreshType extractRefreshType, String aDatasourceUri) {
        final RefreshDatasourceExtractRequest request = new RefreshDatasourceExtractRequest()
                .setInfo(getAndLogRequestInfo(RefreshDatasourceExtractRequest.class))
                .setAuth(getAuth(aUser))
                .setExtractRefreshType(toThrift(extractRefreshType))
                .setDatasourceUri(aDatasourceUri);
        try {
            RefreshDatasourceExtractResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().refreshDatasourceExtract(request);
            log(response.getInfo());
        } catch (TException e)
        {
           throw translateException(e);
        }
    }

    /**
     * Returns empty in two cases: the response carries no agent, or the server reports NOT_FOUND.
     * Every other failure is translated and thrown.
     */
    public Optional<IRemoteAgent> getDatasourceDirectlyAssignedRemoteQueryAgent(IAuthenticatedUser user, String aDatasourceUri) {
        final GetDatasourceRemoteQueryAgentRequest request = new GetDatasourceRemoteQueryAgentRequest()
                .setInfo(getAndLogRequestInfo(GetDatasourceRemoteQueryAgentRequest.class))
                .setAuth(getAuth(user))
                .setDatasourceUri(aDatasourceUri);

        try {
            GetDatasourceRemoteQueryAgentResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().getDatasourceRemoteQueryAgent(request);
            log(response.getInfo());
            final Optional<RemoteAgent> agent = convertFromThrift(response.getAgent());
            // flatMap with Optional.of widens Optional of RemoteAgent to Optional of IRemoteAgent
            // without changing its contents.
            return agent.flatMap(Optional::<IRemoteAgent>of);
        } catch (TException e) {
            // A NOT_FOUND error means no remote query agent is assigned, so an empty
            // value is returned instead of throwing.
            if ((e instanceof ServiceException) &&
                ServiceErrorCategory.NOT_FOUND.equals(((ServiceException) e).getErrorCategory())) {
                return Optional.empty();
            }
            throw translateException(e);
        }
    }

    /**
     * Reads the site-level setting for notifications sent when the client is not running.
     */
    public boolean getNotificationForClientNotRunningEnabled(final IAuthenticatedUser user) {
        final GetRemoteAgentSiteSettingsRequest request = new GetRemoteAgentSiteSettingsRequest()
                .setInfo(getAndLogRequestInfo(GetRemoteAgentSiteSettingsRequest.class))
                .setAuth(getAuth(user));

        try {
            GetRemoteAgentSiteSettingsResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().getRemoteAgentSiteSettings(request);
            log(response.getInfo());
            // The value is read straight from the response's public field.
            return response.notificationForClientNotRunningEnabled;
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Assigns the named agent as the datasource's remote query agent in one call.
     */
    public void updateDatasourceDirectlyAssignedRemoteQueryAgent(IAuthenticatedUser user, String aDatasourceUri, String aAgentName) {
        final UpdateDatasourceRemoteQueryAgentRequest request = new UpdateDatasourceRemoteQueryAgentRequest()
                .setInfo(getAndLogRequestInfo(UpdateDatasourceRemoteQueryAgentRequest.class))
                .setAuth(getAuth(user))
                .setRemoteAgentName(aAgentName)
                .setDatasourceUri(aDatasourceUri);

        try {
            UpdateDatasourceRemoteQueryAgentResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().updateDatasourceRemoteQueryAgent(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Each domain update is converted by convertToThrift in list order, and all of them are sent
     * in a single request.
     */
    @Override
    public void updateRemoteAgents(final IAuthenticatedUser aUser, List<RemoteAgentUpdate> agentUpdates) {
        final UpdateAgentsRequest request = new UpdateAgentsRequest()
                .setInfo(getAndLogRequestInfo(UpdateAgentsRequest.class))
                .setAuth(getAuth(aUser))
                .setAgentUpdates(agentUpdates.stream().map(OnlineRemoteAgentService::convertToThrift).collect(Collectors.toList()));

        try {
            UpdateAgentsResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().update(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Writes the site-level setting for notifications sent when the client is not running.
     */
    public void updateNotificationForClientNotRunningEnabled(final IAuthenticatedUser user, final boolean notificationForClientNotRunningEnabled) {
        final UpdateRemoteAgentSiteSettingsRequest request = new UpdateRemoteAgentSiteSettingsRequest()
                        .setInfo(getAndLogRequestInfo(UpdateRemoteAgentSiteSettingsRequest.class))
                        .setAuth(getAuth(user))
                        .setNotificationForClientNotRunningEnabled(notificationForClientNotRunningEnabled);

        try {
            UpdateRemoteAgentSiteSettingsResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().updateRemoteAgentSiteSettings(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Sends only info and auth; the request carries no setting value, so it only tells the server
     * that the live-query setting changed.
     */
    @Override
    public void notifyAllowLiveQuerySettingChanged(final IAuthenticatedUser aUser) {
        final NotifyAllowLiveQuerySettingChangedRequest request = new NotifyAllowLiveQuerySettingChangedRequest()
                .setInfo(getAndLogRequestInfo(NotifyAllowLiveQuerySettingChangedRequest.class))
                .setAuth(getAuth(aUser));

        try {
            NotifyAllowLiveQuerySettingChangedResponse response = this.m_thriftClientProvider.getRemoteAgentServiceClient().notifyAllowLiveQuerySettingChanged(request);
            log(response.getInfo());
        } catch (TException e) {
            throw translateException(e);
        }
    }

    /**
     * Public wrapper that turns a Thrift agent into the domain type, using the same RemoteAgent
     * constructor as the list methods.
     */
    public IRemoteAgent fromThrift(final com.elverel.remoteagents.RemoteAgent thriftRemoteAgent) {
        return new RemoteAgent(thriftRemoteAgent);
    }

    /**
     * A null Thrift agent maps to empty, so callers never wrap a null.
     */
    private static Optional<RemoteAgent> convertFromThrift(final com.elverel.remoteagents.RemoteAgent thriftAgent) {
        return (thriftAgent == null) ? Optional.empty() : Optional.of(new RemoteAgent(thriftAgent));
    }

    /**
     * The agent name is always copied. Pooled and pool id are copied only when non-null, so a
     * missing value stays unset in the Thrift object instead of being sent as a default.
     */
    private static com.elverel.remoteagents.RemoteAgentUpdate convertToThrift(final RemoteAgentUpdate agentUpdate) {
        com.elverel.remoteagents.RemoteAgentUpdate thriftAgentUpdate = new com.elverel.remoteagents.RemoteAgentUpdate()
                .setAgentName(agentUpdate.getAgentName());
        if (agentUpdate.isPooled() != null) {
            thriftAgentUpdate.setPooled(agentUpdate.isPooled());
        }
        if (agentUpdate.getPoolId() != null) {
            thriftAgentUpdate.setPoolId(agentUpdate.getPoolId());
        }
        return thriftAgentUpdate;
    }

    /**
     * Logs the server's response info at INFO level for every successful call.
     */
    private static void log(ServiceResponseInfo responseInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        ThriftUtils.appendInfo(stringBuilder, responseInfo);
        LOGGER.info("Response :" + stringBuilder.toString());
    }

    /**
     * Authentication carries only the user's session token; no other user details are sent.
     */
    private static TableauServerAuth getAuth(IAuthenticatedUser user) {
        return new TableauServerAuth().setSessionId(user.getSessionToken());
    }

    /**
     * Service exceptions are mapped by category; any other TException is wrapped in a plain
     * RuntimeException that keeps the original as its cause.
     */
    private static RuntimeException translateException(TException e) {
        if (e instanceof ServiceException) {
            return translateException((ServiceException) e);
        }
        return new RuntimeException(e);
    }

    /**
     * Maps by category: AUTHENTICATION_FAILED becomes AuthenticationException and
     * PERMISSION_DENIED becomes PermissionDeniedException. Any other category becomes
     * NotFoundException when the domain code is either datasource-not-found code, and a generic
     * DomainException otherwise. Every result gets the formatted exception info as its message and
     * the original as its cause.
     */
    private static RuntimeException translateException(ServiceException e) {
        StringBuilder errorMessageBuilder = new StringBuilder();
        ThriftUtils.appendInfo(errorMessageBuilder, e);
        String errorMessage = errorMessageBuilder.toString();
        switch (e.getErrorCategory()) {
        case AUTHENTICATION_FAILED:
            return new AuthenticationException(getErrorCode(e, CommonErrorCode.LOGIN_FAILED), errorMessage, e);
        case PERMISSION_DENIED:
            return new PermissionDeniedException(getErrorCode(e, CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS),
                    errorMessage, e);
        default:
        	int dataSourceNotFoundCode = RemoteAgentErrorCode.DATASOURCE_NOT_FOUND.getNumericValue();
            // The datasource-not-found code is checked in both its remote-agent numbering and its
            // common numbering, and both map to the same NotFoundException code.
            if (e.domainErrorCode == dataSourceNotFoundCode ? true : e.domainErrorCode == CommonErrorCode.DATASOURCE_NOT_FOUND.getErrorCode()) {
                return new NotFoundException(RemoteAgentErrorCode.DATASOURCE_NOT_FOUND, errorMessage, e);
            }
        }

        // Reached from the default branch when neither not-found code matched. The anonymous
        // subclass body is empty, so this is a plain DomainException whose code falls back to NONE
        // when the server sent 0.
        return new DomainException(getErrorCode(e, CommonErrorCode.NONE), errorMessage, e) {
        };
    }

    /**
     * Creates a fresh request info for each call and logs it with the request's simple class name,
     * so each request log line can be matched with its response log.
     */
    private static ServiceRequestInfo getAndLogRequestInfo(Class<?> requestClass) {
        ServiceRequestInfo result = ThriftUtils.createRequestInfo();
        StringBuilder message = new StringBuilder();
        message.append("Issuing request to RemoteAgentServer: ");
        message.append(requestClass.getSimpleName());
        message.append(": ");
        ThriftUtils.appendInfo(message, result);
        LOGGER.info(message.toString());
        return result;
    }

    /**
     * A domain code of 0 means the server sent no specific code, so the given default is used; any
     * other value is looked up among RemoteAgentErrorCode values.
     */
    private static IErrorCode getErrorCode(ServiceException exception, IErrorCode defaultCode) {
        return (exception.getDomainErrorCode() == 0) ? defaultCode : RemoteAgentErrorCode.findByNumericValue(exception
                .getDomainErrorCode());
    }

}
