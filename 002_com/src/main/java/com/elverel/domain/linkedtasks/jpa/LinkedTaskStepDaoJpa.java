/*
 * Repository bean for the steps of linked tasks. Its JPQL queries find a step by linked task and
 * step number, either through the entity or through its id. Other queries list steps by task id,
 * by content id and type, or by site. A nested mapper exposes id, siteId and stepNumber as API
 * fields with column paths.
 */
package com.elverel.domain.linkedtasks.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class LinkedTaskStepDaoJpa extends BaseSiteSpecificDaoJpa<LinkedTaskStepEntity> {

    /**
     * {@link IFieldMapper} for fields on {@link LinkedTaskStepEntity}.
     */
    private static class LinkedTaskStepFieldMapper implements IFieldMapper {

        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("linked_task_step.id", Integer.class));
            map.put("siteId", new FieldInfo("linked_task_step.siteId", Integer.class));
            // The API name stepNumber maps to the step_number column, so API names and column
            // names differ for this field.
            map.put("stepNumber", new FieldInfo("linked_task_step.step_number", Integer.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    protected LinkedTaskStepDaoJpa() {
        super(LinkedTaskStepEntity.class);
    }

    /**
     * Matches on the linkedTask association itself, so the caller must already hold the
     * LinkedTaskEntity. The stepNumber binds to ?2.
     */
    public LinkedTaskStepEntity findStepForLinkedTask(LinkedTaskEntity linkedTask, Integer stepNumber) {
        return super.queryForSingleResult("SELECT lts from LinkedTaskStepEntity lts WHERE lts.linkedTask = ?1 AND lts.stepNumber = ?2", linkedTask, stepNumber);
    }
    /**
     * Same lookup as the entity overload, but it navigates lts.linkedTask.id. This lets a caller
     * holding only the integer id find the step without loading the task first.
     */
    public LinkedTaskStepEntity findStepForLinkedTask(int linkedTaskId, Integer stepNumber) {
        return super.queryForSingleResult("SELECT lts from LinkedTaskStepEntity lts WHERE lts.linkedTask.id = ?1 AND lts.stepNumber = ?2", linkedTaskId, stepNumber);
    }
    /**
     * Lists every step whose taskId equals the argument, so one task may appear in several steps
     * or linked tasks.
     */
    public List<LinkedTaskStepEntity> findByTaskId(int taskId) {
        return super.queryForMultipleResults("SELECT lts from LinkedTaskStepEntity lts WHERE lts.taskId = ?1 ",
                                             taskId);
    }
    /**
     * Both conditions must hold. The ContentType enum value is bound directly as parameter ?2, so
     * a matching id with a different content type returns nothing.
     */
    public List<LinkedTaskStepEntity> findByContentIdAndContentType(int contentId, ILinkedTaskStep.ContentType contentType) {
        return super.queryForMultipleResults("SELECT lts from LinkedTaskStepEntity lts WHERE lts.contentId = ?1 AND lts.contentType = ?2" ,
                                             contentId,contentType );
    }

    /**
     * Returns all steps stored for the site, with no ordering by step number.
     */
    public List<LinkedTaskStepEntity> findBySiteId(int siteId) {
        return super.queryForMultipleResults("SELECT lts from LinkedTaskStepEntity lts WHERE lts.siteId = ?1",
                siteId);
    }
}
