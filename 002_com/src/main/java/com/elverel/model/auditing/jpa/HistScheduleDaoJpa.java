/*
 * Data access for HistSchedule rows, built on HistEntityDaoJpa. findOrCreate turns a schedule's
 * twelve property values into name/value pairs for the inherited findMatchByFields. A non-null
 * match is returned as is, and only when none comes back is the given entity passed to merge.
 * deleteOrphanRecords hands the name "histSchedule" to the inherited cleanup and returns its
 * count.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistScheduleDao;
import com.elverel.model.auditing.entity.HistSchedule;

import org.springframework.stereotype.Repository;

/**
 * @see {@link IHistScheduleDao}
 */

@Repository
public class HistScheduleDaoJpa extends HistEntityDaoJpa<HistSchedule> implements IHistScheduleDao {
    public HistScheduleDaoJpa() {
        super(HistSchedule.class);
    }

    @Override
    public HistSchedule findOrCreate(HistSchedule histSchedule) {
        // A null schedule returns null before any lookup or merge happens.
        if (histSchedule == null) {
            return null;
        }

        // Each inner pair holds an entity property name and the incoming schedule's value for it.
        // A property added to HistSchedule but not listed here is left out of what
        // findMatchByFields receives.
        Object[][] fieldInfoArray = {
                {"scheduleId", histSchedule.getScheduleId()},
                {"name", histSchedule.getName()},
                {"scheduleType", histSchedule.getScheduleType()},
                {"priority", histSchedule.getPriority()},
                {"scheduledAction", histSchedule.getScheduledAction()},
                {"isSerial", histSchedule.getIsSerial()},
                {"dayOfWeekMask", histSchedule.getDayOfWeekMask()},
                {"dayOfMonthMask", histSchedule.getDayOfMonthMask()},
                {"startAtMinute", histSchedule.getStartAtMinute()},
                {"minuteInterval", histSchedule.getMinuteInterval()},
                {"endAtMinute", histSchedule.getEndAtMinute()},
                {"endScheduleAt", histSchedule.getEndScheduleAt()}
        };

        HistSchedule h = findMatchByFields(fieldInfoArray);
        if (h != null) {
            return h;
        }

        return merge(histSchedule);
    }

    @Override
    public int deleteOrphanRecords() {
        return deleteOrphanRecords("histSchedule");
    }
}
