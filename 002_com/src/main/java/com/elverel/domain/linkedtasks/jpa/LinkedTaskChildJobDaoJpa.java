/*
 * Repository bean for child jobs of a linked task job. It looks them up by background job id or by
 * parent linked task job id. It also finds the most recent completed child job by joining each job
 * to its step and ordering by step number. A nested mapper translates API field names into column
 * paths.
 */
package com.elverel.domain.linkedtasks.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.linkedtasks.entity.LinkedTaskChildJobEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class LinkedTaskChildJobDaoJpa extends BaseSiteSpecificDaoJpa<LinkedTaskChildJobEntity> {

    /**
    * {@link IFieldMapper} for fields on {@link LinkedTaskChildJobEntity}.
    */
    private static class LinkedTaskChildJobFieldMapper implements IFieldMapper {

        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("linked_task_child_job.id", Integer.class));
            map.put("siteId", new FieldInfo("linked_task_child_job.siteId", Integer.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    protected LinkedTaskChildJobDaoJpa() {
        super(LinkedTaskChildJobEntity.class);
    }

    /**
     * The positional parameter ?1 is bound to backgroundJobId, so this expects at most one child
     * job per background job.
     */
    public LinkedTaskChildJobEntity findByBackgroundJobId(int backgroundJobId) {
        return super.queryForSingleResult("SELECT j from LinkedTaskChildJobEntity j WHERE j.backgroundJobId = ?1 ",
                backgroundJobId);
    }
    /**
     * Returns every child job whose linkedTaskJobId equals the given parent job id, in no
     * guaranteed order.
     */
    public List<LinkedTaskChildJobEntity> findForLinkedTaskJobId(int linkedTaskJobId) {
        return super.queryForMultipleResults("SELECT j FROM LinkedTaskChildJobEntity j WHERE j.linkedTaskJobId = ?1",
                                             linkedTaskJobId);
    }

    // get the child job that was created in the latest step and was completed
    public LinkedTaskChildJobEntity findLastCompletedChildJobForParentJob(int parentJobId) {
        // Joins each job to its step through job.linkedTaskStepId = step.id and drops jobs whose
        // completedAt is null. It then sorts by step number, highest first, and takes only the top
        // row. For example, with completed jobs at steps 1 and 3 and an unfinished one at step 4,
        // the step-3 job is returned. Two completed jobs on the same step number have no defined
        // order between them.
        return super.queryForTop1Result("SELECT job FROM LinkedTaskChildJobEntity job, LinkedTaskStepEntity step " +
                                                 "WHERE job.linkedTaskStepId = step.id AND job.linkedTaskJobId = ?1 AND job.completedAt IS NOT NULL " +
                                                 "ORDER BY step.stepNumber DESC ", parentJobId);
    }


}
