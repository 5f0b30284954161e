/*
 * Repository bean for LinkedTaskActionEntity rows, with query work handled by
 * BaseSiteSpecificDaoJpa. A nested mapper turns API field names into column paths with their Java
 * types, and returns null for any name not in its fixed map.
 */
package com.elverel.domain.linkedtasks.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.linkedtasks.entity.LinkedTaskActionEntity;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class LinkedTaskActionDaoJpa extends BaseSiteSpecificDaoJpa<LinkedTaskActionEntity> {

    /**
    * {@link IFieldMapper} for fields on {@link LinkedTaskActionEntity}.
    */
    private static class LinkedTaskActionFieldMapper implements IFieldMapper {

        /**
         * Filled once in the static block, then copied into an ImmutableMap, so no entries can be
         * added or removed after class load.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("linked_task_action.id", Integer.class));
            map.put("siteId", new FieldInfo("linked_task_step.siteId", Integer.class));
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    /**
     * Hands the entity class to the base DAO, which receives it for its generic work.
     */
    protected LinkedTaskActionDaoJpa() {
        super(LinkedTaskActionEntity.class);
    }

}
