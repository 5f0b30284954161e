/*
 * Repository bean for the triggers of linked tasks. Each trigger links a linked task id to the
 * task id that triggers it. createOrUpdate finds the trigger for a site and linked task, then
 * inserts it or changes its task id. A separate query goes the other way, from a task id to the
 * ids of the linked tasks it triggers.
 */
package com.elverel.domain.linkedtasks.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.linkedtasks.entity.LinkedTaskTriggerEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class LinkedTaskTriggerDaoJpa extends BaseSiteSpecificDaoJpa<LinkedTaskTriggerEntity> {

    /**
     * {@link IFieldMapper} for fields on {@link LinkedTaskTriggerEntity}.
     */
    private static class LinkedTaskTriggerFieldMapper implements IFieldMapper {

        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("linked_task_trigger.id", Integer.class));
            map.put("siteId", new FieldInfo("linked_task_trigger.siteId", Integer.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    protected LinkedTaskTriggerDaoJpa() {
        super(LinkedTaskTriggerEntity.class);
    }

    public LinkedTaskTriggerEntity createOrUpdate(int siteId, int linkedTaskId, int taskId) {
        // The existing row is looked up by both site id and linked task id, so a trigger for the
        // same linked task on another site is never reused.
        LinkedTaskTriggerEntity ltt = findBySiteIdAndLinkedTaskId(siteId, linkedTaskId);
        if (ltt == null) {
            ltt = new LinkedTaskTriggerEntity();
            ltt.setSiteId(siteId);
            ltt.setLinkedTaskId(linkedTaskId);
        } else if (ltt.getTaskId() == taskId) {
            return ltt;
        }
        ltt.setTaskId(taskId);
        // Covers both paths: the new entity built above, and an existing one whose task id just
        // changed.
        m_entityManager.persist(ltt);
        return ltt;
    }

    /**
     * Unlike findBySiteIdAndLinkedTaskId, this ignores site id and matches on linkedTaskId alone.
     */
    public LinkedTaskTriggerEntity findByLinkedTaskId(int linkedTaskId) {
        return super.queryForSingleResult("SELECT l from LinkedTaskTriggerEntity l WHERE l.linkedTaskId = ?1", linkedTaskId);
    }

    public LinkedTaskTriggerEntity findBySiteIdAndLinkedTaskId(int siteId, int linkedTaskId) {
        return super.queryForSingleResult("SELECT l from LinkedTaskTriggerEntity l WHERE l.siteId = ?1 AND l.linkedTaskId = ?2", siteId, linkedTaskId);
    }

    public List<Integer> findLinkedTaskIdsByTaskId(int taskId) {
        // Uses the entity manager directly because the query returns only Integer ids, not whole
        // entities. The named parameter triggerTaskId carries the task id.
        TypedQuery<Integer> query = m_entityManager.createQuery("SELECT l.linkedTaskId FROM LinkedTaskTriggerEntity l WHERE l.taskId = :triggerTaskId", Integer.class);
        query.setParameter("triggerTaskId", taskId);
        // With no matching trigger, getResultList gives an empty list rather than null.
        return query.getResultList();
    }

}
