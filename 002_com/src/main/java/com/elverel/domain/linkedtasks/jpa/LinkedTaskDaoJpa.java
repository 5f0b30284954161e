/*
 * Repository bean for LinkedTaskEntity rows. It overrides the base lookup by site id and luid with
 * its own JPQL query. It also exposes a criteria path to the luid attribute. A nested mapper turns
 * API names, including "luid" as a UUID, into column paths.
 */
package com.elverel.domain.linkedtasks.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import org.springframework.stereotype.Repository;

@Repository
public class LinkedTaskDaoJpa extends BaseSiteSpecificDaoJpa<LinkedTaskEntity> {

    /**
     * {@link IFieldMapper} for fields on {@link com.elverel.domain.linkedtasks.entity.LinkedTaskEntity}.
     */
    private static class LinkedTaskFieldMapper implements IFieldMapper {

        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("linked_task.id", Integer.class));
            map.put("siteId", new FieldInfo("linked_task.siteId", Integer.class));
            // The API name "luid" maps to the luidUUID column path with type UUID, so filters on
            // it take UUID values rather than strings.
            map.put("luid", new FieldInfo("linked_task.luidUUID", UUID.class));

            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            return MAP.get(apiField);
        }
    }

    protected LinkedTaskDaoJpa() {
        super(LinkedTaskEntity.class);
    }

    /**
     * Gives criteria queries the path to the entity's "luid" attribute, typed as UUID.
     */
    protected Path<UUID> getLuidPath(Root<LinkedTaskEntity> root) {
        return root.get("luid");
    }

    @Override
    public LinkedTaskEntity findBySiteIdAndLuid(int siteId, UUID luid) {
        // Both site id and luid must match. Positional parameters ?1 and ?2 take siteId and luid
        // in that order, so swapping the arguments would bind the wrong values.
        return super.queryForSingleResult("SELECT l FROM LinkedTaskEntity l WHERE l.siteId = ?1 AND l.luidUUID = ?2", siteId, luid);
    }

}
