/*
 * Spring repository giving site-scoped JPA access to ViewEntityIncludingDeleted rows, with the
 * entity class passed to the generic base so its queries target that entity.
 */
package com.elverel.domain.content.views.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.views.entity.ViewEntityIncludingDeleted;

import org.springframework.stereotype.Repository;

@Repository
public class ViewIncludingDeletedDaoJpa extends BaseSiteSpecificDaoJpa<ViewEntityIncludingDeleted> {

    public ViewIncludingDeletedDaoJpa() {
        super(ViewEntityIncludingDeleted.class);
    }
}
