/*
 * Repository for Schedule entities that reads and updates schedules through JPQL and native SQL on
 * the entity manager inherited from BaseDaoJpa. Queries either delegate to the base class helpers
 * (queryForSingleResult, queryForMultipleResults, queryForCount) or build TypedQuery/Query objects
 * directly when they need named parameters, paging or projections. Most listing and counting
 * queries exclude hidden schedules and can optionally exclude FLOW or self-service schedules by
 * appending literal conditions to a StringBuilder. The native update statements and the metric
 * queries at the end use PostgreSQL syntax such as UPDATE ... FROM, E'' strings and
 * regexp_replace, and refer to the schedules, tasks and background_jobs tables by their column
 * names.
 */
package com.elverel.model.workgroup.jpa;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.model.workgroup.Schedule;
import com.elverel.model.workgroup.ScheduleWithTaskCounts;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.util.OrderClauseHelper;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

/**
 * JPA based implementation of a data access object for the <code>ISchedule</code> entity.
 *
 */
@Repository
public class ScheduleDaoJpa extends BaseDaoJpa<Schedule> implements IScheduleDao {

   /**
    * Creates an instance of this dao object.
    */
   protected ScheduleDaoJpa() {
      // Passes the entity class to the base class so that its generic helpers operate on Schedule.
      super(Schedule.class);
   }

   @Override
   public Schedule findByName(String name) {
      // The name is trimmed before matching, so surrounding whitespace in the argument is ignored;
      // a null name throws NullPointerException from trim().
      return queryForSingleResult("SELECT s FROM Schedule s WHERE s.name = ?1", name.trim());
   }

   @Override
   public Schedule findByLuid(String luid) {
      // A luid that parseLuid cannot turn into a UUID yields null here, and the method then
      // returns null without running any query.
      final UUID uuid = LUIDValidator.parseLuid(luid);
      if (uuid == null) {
         return null;
      }

      return queryForSingleResult("SELECT s FROM Schedule s WHERE s.luidUUID = ?1", uuid);
   }

   @Override
   public List<Schedule> getAllSchedules() {
      return queryForMultipleResults("SELECT sch FROM Schedule sch");
   }

   /**
    * Get all non-hidden schedules with an option to include FLOW schedules or not.
    */
   @Override
   public List<Schedule> getAllNonHiddenSchedules(boolean includeFlowSchedules) {
      // Hidden schedules are always excluded; the FLOW filter below is appended to this same WHERE
      // clause.
      StringBuilder queryString = new StringBuilder("SELECT sc FROM Schedule sc WHERE sc.hidden <> TRUE ");

      if (!includeFlowSchedules) {
         // The FLOW action value is appended as a literal rather than bound as a parameter, so the
         // query text differs depending on the flag.
         queryString.append("AND sc.scheduledActionRaw <> ")
                    .append(ISchedule.ScheduledAction.FLOW.getValue())
                    .append(" ");
      }

      return queryForMultipleResults(queryString.toString());
   }

   @Override
   public List<Schedule> getActiveSchedulesWithActionAndType(ISchedule.ScheduledAction scheduledAction,
                                                             IScheduleRecurrence.ScheduleType scheduleType) {
      // Uses a TypedQuery with named parameters because both filters compare against the raw
      // integer columns instead of the enum fields.
      final TypedQuery<Schedule> query = m_entityManager
              .createQuery("SELECT sch FROM Schedule sch "
                              + "WHERE sch.active = true "
                              + "AND sch.scheduledActionRaw = :scheduledAction "
                              + "AND sch.scheduleTypeRaw = :scheduleType",
                      Schedule.class);
      // Enums are converted with getValue() because the query compares against the Raw integer
      // columns.
      query.setParameter("scheduledAction", scheduledAction.getValue());
      query.setParameter("scheduleType", scheduleType.getValue());

      return query.getResultList();
   }

   @Override
   public Long getNumberOfSubscriptionSchedules() {
      // Counts only active schedules whose action is SUBSCRIPTION; COUNT(s.name) skips rows whose
      // name is null.
      return queryForCount("SELECT COUNT(s.name) FROM Schedule s WHERE s.active = true"
         + " AND s.scheduledActionRaw = ?1", ISchedule.ScheduledAction.SUBSCRIPTION.getValue());
   }

   @Override
   public void setEnableStatusForAllSchedulesForTask(String taskType, Boolean enable) {
      // A native bulk update: every schedule referenced by at least one task of the given type
      // gets its active flag set, whatever its other tasks are. Being a bulk statement, it changes
      // the database directly and does not refresh Schedule entities already loaded in the
      // persistence context.
      final Query updateQuery = m_entityManager.createNativeQuery("UPDATE schedules SET active = :enable "
                                                                     + "WHERE id in (SELECT schedule_id FROM tasks WHERE "
                                                                     + "type = :task_type)");
      updateQuery.setParameter("task_type", taskType);
      updateQuery.setParameter("enable", enable);
      updateQuery.executeUpdate();
   }

   /**
    * Counts the non-hidden schedules, optionally filtered by schedule id and scheduled actions,
    * using a native query.
    */
   @Override
   public long getSchedulesCount(Integer scheduleId, List<ISchedule.ScheduledAction>
      scheduledActions,  boolean includeFlowSchedules) {
      // Builds the native count query by appending optional filters; every condition appended here
      // must have its matching parameter bound after createNativeQuery below.
      final StringBuilder queryStr = new StringBuilder();
      queryStr.append("SELECT count(*) ")
              .append("FROM schedules s ")
              .append("WHERE s.hidden <> True ");
      if (scheduleId != null) {
         queryStr.append("AND s.id = :scheduleId ");
      }
      if (scheduledActions != null && !scheduledActions.isEmpty()) {
         // Only added for a non-empty list; a null or empty list means no filtering by action.
         queryStr.append("AND s.scheduled_action IN (?1) ");
      }

      if (!includeFlowSchedules) {
         queryStr.append("AND s.scheduled_action <> ")
                 .append(ISchedule.ScheduledAction.FLOW.getValue())
                 .append(" ");
      }

      // Parameters are bound under the same conditions that added their placeholders, so the query
      // text and bindings stay in step.
      final Query query = m_entityManager.createNativeQuery(queryStr.toString());
      if (scheduleId != null) {
         query.setParameter("scheduleId", scheduleId);
      }

      if (scheduledActions != null && !scheduledActions.isEmpty()) {
         // The enum list is mapped to its integer values so it can bind to the IN list on the
         // numeric scheduled_action column.
         query.setParameter(1, scheduledActions.stream().map(ISchedule.ScheduledAction::getValue).collect(Collectors.toList()));
      }

      // The JDBC driver decides the Java type of a native COUNT result, so it is read through
      // Number and converted to long.
      return ((Number) query.getSingleResult()).longValue();
   }

   /**
    * Maps the sort keys accepted from callers to JPQL expressions over the sch alias used in
    * getSchedulesWithTaskCounts. Sorting by runNextAt treats inactive schedules as NULL, and
    * sorting by taskCount uses the task count only for schedules whose raw action is 0, so other
    * schedules sort as NULL.
    */
   private static final ImmutableMap<String, String> ORDER_CLAUSES = new ImmutableMap.Builder()
      .put("id", "sch.id")
      .put("name", "sch.name")
      .put("scheduleType", "sch.scheduleTypeRaw")
      .put("scheduledAction", "sch.scheduledActionRaw")
      .put("parallel", "sch.serialCollectionId")
      .put("priority", "sch.priority")
      .put("runNextAt", "CASE WHEN sch.active = true THEN sch.runNextAt ELSE NULL END")
      .put("taskCount", "CASE WHEN sch.scheduledActionRaw = 0 THEN count(task.id) ELSE NULL END").build();

   @Override
   public List<ScheduleWithTaskCounts> getSchedulesWithTaskCounts(int startIndex, int maxItems,
                                                                   List<SortOrderClause> sortOrderClauses, Integer siteId,
                                                                   Integer scheduleId,
                                                                   List<ISchedule.ScheduledAction> scheduledActions,
                                                                   boolean includeSelfServiceSchedules,
                                                                   boolean includeFlowSchedules) {

      // A request for zero items returns an empty list without touching the database.
      if (maxItems == 0) {
         return new ArrayList<>();
      }

      final StringBuilder queryStr = new StringBuilder();
      // Projects each row into a ScheduleWithTaskCounts built from the schedule and a task count;
      // the count is filled only for the action values bound to needTaskCountScheduleActions below
      // and is NULL for other actions.
      queryStr.append("SELECT NEW com.elverel.model.workgroup.ScheduleWithTaskCounts(")
              .append("sch, ")
              .append("CASE WHEN sch.scheduledActionRaw IN (:needTaskCountScheduleActions)")
              .append("THEN count(task.id) ELSE NULL END) ")
              .append("FROM Schedule sch ")
              .append("LEFT JOIN sch.tasks task ");

      if (siteId != null) {
         // The site filter sits in the ON clause, so it limits which tasks are counted but still
         // returns schedules that have no task in that site.
         queryStr.append("ON task.siteId = :siteId ");
      }

      queryStr.append("WHERE sch.hidden <> TRUE ");
      if (!includeSelfServiceSchedules) {
         queryStr.append("AND sch.definedBy <> ")
                 .append(ISchedule.DefinedBy.SELF_SERVICE.getValue())
                 .append(" ");
      }
      // The scheduleId and scheduledActions filters below follow the same pattern as
      // getSchedulesCount, and each needs its parameter bound later under the same condition.
      if (scheduleId != null) {
         queryStr.append("AND sch.id = :scheduleId ");
      }
      if (scheduledActions != null && !scheduledActions.isEmpty()) {
         queryStr.append("AND sch.scheduledActionRaw IN (?1) ");
      }

      if (!includeFlowSchedules) {
         queryStr.append("AND sch.scheduledActionRaw <> ")
                 .append(ISchedule.ScheduledAction.FLOW.getValue())
                 .append(" ");
      }

      // Grouping by schedule id is needed for the count aggregate; the ORDER BY text comes from
      // ORDER_CLAUSES, so only keys present in that map can be sorted on.
      queryStr.append("GROUP BY sch.id ")
              .append(OrderClauseHelper.buildOrderClause(ORDER_CLAUSES, sortOrderClauses));

      final TypedQuery<ScheduleWithTaskCounts> query = m_entityManager.createQuery(queryStr.toString(),
         ScheduleWithTaskCounts.class);
      // Paging is applied by the query itself: startIndex is the zero-based first row and maxItems
      // caps the row count.
      query.setFirstResult(startIndex);
      query.setMaxResults(maxItems);
      // Tasks are counted only for extract, flow and data acceleration schedules; for example, a
      // subscription schedule with 5 tasks still gets a NULL count.
      final List<Integer> needTaskCountScheduleActions =
              Lists.newArrayList(ISchedule.ScheduledAction.EXTRACT.getValue(),
                                 ISchedule.ScheduledAction.FLOW.getValue(),
                                 ISchedule.ScheduledAction.DATA_ACCELERATION.getValue());
      // This parameter is always bound because the CASE expression in the SELECT always refers to
      // it.
      query.setParameter("needTaskCountScheduleActions", needTaskCountScheduleActions);
      if (siteId != null) {
         query.setParameter("siteId", siteId);
      }

      if (scheduleId != null) {
         query.setParameter("scheduleId", scheduleId);
      }

      if (scheduledActions != null && !scheduledActions.isEmpty()) {
         query.setParameter(1, scheduledActions.stream().map(ISchedule.ScheduledAction::getValue).collect(Collectors.toList()));
      }

      return query.getResultList();
   }

   @Override
   public Schedule findOrCreateSelfServiceSchedule(Schedule schedule) {

      // Returns null both for a null argument and for a schedule that is not self-service, so
      // callers cannot tell these cases apart.
      if (schedule == null) {
         return null;
      }

      // If the 'schedule' object is not a SelfService schedule then we return null
      // here as this function should only be used for SelfService schedules
      if (schedule.getDefinedBy() != ISchedule.DefinedBy.SELF_SERVICE) {
         return null;
      }

      // If we found an existing SelfServiceSchedule with the same set of fields that is being passed in
      // then simply return that.
      final Object[][] fieldInfoArray = new Object[][] {
         { "definedBy", ISchedule.DefinedBy.SELF_SERVICE },
         { "scheduleTypeRaw", schedule.getScheduleType().getValue() },
         { "priority", schedule.getPriority() },
         { "scheduledActionRaw", schedule.getScheduledAction().getValue() },
         { "dayOfWeekMask", schedule.getDayOfWeekMask() == null ? 0 : schedule.getDayOfWeekMask() },
         { "dayOfMonthMask", schedule.getDayOfMonthMask() == null ? 0 : schedule.getDayOfMonthMask() },
         { "startAtMinute", schedule.getStartAtMinute() == null ? 0 : schedule.getStartAtMinute() },
         { "minuteInterval", schedule.getMinuteInterval() == null ? 60 : schedule.getMinuteInterval() },
         { "endAtMinute", schedule.getEndAtMinute() == null ? 0 : schedule.getEndAtMinute() },
         { "timeZoneId", schedule.getTimeZoneId() }
      };

      // Null recurrence fields are compared as defaults, with 0 for the masks and minutes and 60
      // for minuteInterval. For example, a schedule with a null minuteInterval matches a stored
      // self-service schedule whose minuteInterval is 60, provided the other fields also agree.
      final Schedule existingSchedule = findMatchByFields(fieldInfoArray);
      if (existingSchedule != null) {
         return existingSchedule;
      }

      // If no existing SelfServiceSchedule was found then we persist the given one,
      // in a "hidden" state.
      schedule.setHidden(true);
      this.persist(schedule);
      return schedule;
   }

   @Override
   public List<Schedule> getSchedulesDueForRunNextAtUpdate(Date runNextAtBeforeTime, Set<ISchedule.DefinedBy>  exclusionFilter) {
      // Schedules with no runNextAt yet are always included, together with those due before the
      // given time.
      StringBuilder queryString = new StringBuilder("SELECT sc FROM Schedule sc WHERE (sc.runNextAt IS NULL ");
      queryString.append(" OR sc.runNextAt < ?1) ");

      // exclusionFilter must not be null; when it is empty, only the date parameter is bound.
      if (!exclusionFilter.isEmpty()) {
         final LinkedList<Object> args = new LinkedList<>();
         args.add(runNextAtBeforeTime);
         // Adds one inequality per excluded value, numbered from ?2 because ?1 holds the date. For
         // example, two exclusions produce conditions on ?2 and ?3 with args [date, first,
         // second]; the set's iteration order does not matter because every condition is an
         // inequality.
         for (int i = 2; i < exclusionFilter.size() + 2; i++) {
            queryString.append(String.format(" AND sc.definedBy != ?%d ", i));
         }
         args.addAll(exclusionFilter);

         return queryForMultipleResults(queryString.toString(), args.toArray());
      }
      return queryForMultipleResults(queryString.toString(), runNextAtBeforeTime);
   }

   @Override
   public long getSelfServiceSchedulesCount(ISchedule.ScheduledAction scheduledActionFilter) {
      String queryString = "SELECT COUNT(sch.id) FROM Schedule sch WHERE sch.definedBy = ?1 ";
      Long count;
      // A null filter counts all self-service schedules; otherwise the action's integer value is
      // bound to ?2.
      if (scheduledActionFilter == null) {
         count = queryForCount(queryString, ISchedule.DefinedBy.SELF_SERVICE);
      } else {
         Integer scheduledActionVal = scheduledActionFilter.getValue();
         count = queryForCount(queryString + " AND sch.scheduledActionRaw = ?2", ISchedule.DefinedBy.SELF_SERVICE, scheduledActionVal);
      }
      // A null count from the helper is reported as 0.
      return count == null ? 0 : count;
   }


   /**
    * Return any shared schedules in use by a given site for task of the given type.
    * Admin-created schedules and self-service schedules both can be shared.
    */
   @Override
   public Collection<Schedule> getSchedulesInUseBySite(int siteId, ISchedule.DefinedBy definedBy,
                                                       Collection<Integer> scheduleActionTypes,
                                                       Collection<String> taskTypes) {

      // scheduleActionTypes must be non-null; the check fails fast before the query is built.
      Preconditions.checkNotNull(scheduleActionTypes);
      // DISTINCT is needed because the inner join yields one row per matching task, so a schedule
      // used by several tasks would otherwise repeat.
      Collection<Schedule> results = queryForMultipleResults(
         "SELECT DISTINCT sch FROM Schedule sch "
            + "INNER JOIN sch.tasks t "
            + " WHERE sch.scheduledActionRaw in (?1)"
            + " AND sch.definedBy = ?2"
            + " AND  t.siteId = ?3"
            + " AND t.typeName in (?4)",
         scheduleActionTypes, definedBy, siteId, taskTypes
      );

      // A null result from the helper is turned into an empty list, so callers always get a
      // collection.
      return results == null ? new ArrayList<Schedule>() : results;
   }

   @Override
   public void updateScheduleInUseBySiteToSelfServiceSchedules(int siteId, int oldScheduleId, int newScheduleId,
                                                               Collection<Integer> scheduleActionTypes,
                                                               Collection<String> taskTypes) {

      // A PostgreSQL UPDATE ... FROM that joins schedules so that only tasks whose current
      // schedule has one of the given actions are moved from the old schedule to the new one,
      // within a single site and the given task types.
      final Query updateTasks = m_entityManager.createNativeQuery(
         "UPDATE tasks"
         + " SET schedule_id = :new_schedule_id"
         + " FROM "
         + " schedules sch "
         + "  WHERE tasks.schedule_id = :old_schedule_id"
         + " AND tasks.site_id = :site_id "
         + " AND tasks.type IN (:task_types)"
         + " AND tasks.schedule_id = sch.id "
         + " AND sch.scheduled_action IN (:schedule_actions) "
      );

      updateTasks.setParameter("new_schedule_id", newScheduleId);
      updateTasks.setParameter("old_schedule_id", oldScheduleId);
      updateTasks.setParameter("site_id", siteId);
      updateTasks.setParameter("task_types", taskTypes);
      updateTasks.setParameter("schedule_actions", scheduleActionTypes);
      updateTasks.executeUpdate();


      // Subscriptions point at schedules on their own, so they are re-pointed separately, and only
      // when subscription tasks are among the task types being moved.
      if (taskTypes.contains("SingleSubscriptionTask")) {
         // Update subscriptions associated with the given schedules
         final Query updateSubscriptions = m_entityManager.createQuery(
            "UPDATE Subscription"
            + " SET schedule.id = :new_schedule_id"
            + " WHERE schedule.id = :old_schedule_id "
            + " AND siteId = :site_id"
            + " AND id IN ("
            + "  SELECT DISTINCT innerSub.id FROM Subscription innerSub"
            + " INNER JOIN innerSub.schedule AS sch "
            + " WHERE innerSub.siteId = :site_id"
            + " AND sch.scheduledActionRaw IN (:schedule_actions) "
            + " ) "

         );

         updateSubscriptions.setParameter("new_schedule_id", newScheduleId);
         updateSubscriptions.setParameter("old_schedule_id", oldScheduleId);
         updateSubscriptions.setParameter("site_id", siteId);
         updateSubscriptions.setParameter("schedule_actions", scheduleActionTypes);
         updateSubscriptions.executeUpdate();
      }
   }

   @Override
   public List<Object> countActiveCustomSchedules() {

      // Count the schedules, grouped by a label built from definedBy and scheduledAction
      final String query = "SELECT 'active.' ||"
         + " CASE WHEN definedBy = 1 THEN 'self-service' "
         + " ELSE 'admin' END || '.' ||"
         + " CASE WHEN scheduledActionRaw = 0 THEN 'extracts' "
         + " WHEN scheduledActionRaw = 1 THEN 'subscriptions'"
         + " WHEN scheduledActionRaw = 4 THEN 'flows' "
         + " ELSE 'others' END as scheduleType,"
         + " COUNT(*) FROM Schedule "
         + " WHERE active = true "
         + " GROUP BY 1"; // 1 => scheduleType

      // With two selected columns, each element of the returned list is an Object[] holding the
      // label and its count.
      return m_entityManager.createQuery(query).getResultList();
   }


   @Override
   public List<Object> countOrphanCustomSchedules() {

      // Count the number of schedules with no tasks linked to them (orphaned)
      // grouped by definedBy - scheduledAction
      final String query = "SELECT 'orphan.' ||"
         + " CASE WHEN defined_by = 1 "
         + " THEN 'self-service' ELSE 'admin' END || '.' ||"
         + " CASE WHEN scheduled_action = 0 THEN 'extracts' "
         + " WHEN scheduled_action = 1 THEN 'subscriptions'"
         + " WHEN scheduled_action = 4 THEN 'flows' "
         + " ELSE 'others' END as scheduleType,"
         + " COUNT(*) FROM schedules sch"
         + " WHERE sch.id NOT IN "
         + " (SELECT DISTINCT tsk.schedule_id FROM tasks tsk"
         + " ) "
         + " GROUP BY 1"; // 1 => scheduleType
      return  m_entityManager.createNativeQuery(query).getResultList();
   }

   @Override
   public List<Object> countCustomJobsCreatedToday() {

      // Count the number of jobs (i.e. entries in the background_jobs table) created today,
      // grouped by task schedule's definedBy - job type.
      final String query = "SELECT 'created-today.' ||"
         + " CASE WHEN sch.defined_by = 1 "
         + " THEN 'self-service' ELSE 'admin' END || '.' ||"
         + " regexp_replace(bg.job_type, "
         + " E'([\\n\\r\\u2028]+)|(---\\s:)',"
         + " '', 'g') as job_type, "
         + "  COUNT(bg.id) FROM background_jobs bg"
         + " INNER JOIN tasks t "
         + " ON bg.correlation_id = t.id"
         + " INNER JOIN schedules sch "
         + " ON t.schedule_id = sch.id"
         + " WHERE bg.created_at >= CURRENT_DATE "
         + " GROUP BY 1";

      return  m_entityManager.createNativeQuery(query).getResultList();
   }

   @Override
   public List<Object> countCustomJobsCompletedToday() {

      // Count the jobs created today,
      // grouped by task schedule's definedBy - job success status
      final String query = "SELECT 'completed-today.' ||"
         + " CASE WHEN sch.defined_by = 1 "
         + " THEN 'self-service' ELSE 'admin' END || '.' ||"
         + " CASE WHEN bg.finish_code = 0 "
         + " THEN 'success' ELSE 'fail' END as finish_code, "
         + " COUNT(bg.id) FROM background_jobs bg"
         + " INNER JOIN tasks t "
         + " ON bg.correlation_id = t.id"
         + " INNER JOIN schedules sch "
         + " ON t.schedule_id = sch.id"
         + " WHERE bg.created_at >= CURRENT_DATE "
         + " GROUP BY 1  "
         ;

      return  m_entityManager.createNativeQuery(query).getResultList();
   }

}
