/*
 * Composite key of ViewStatView; field names mirror its @Id fields.
 */
package com.elverel.domain.content.views.usage.entity;

import java.io.Serializable;

class WorkgroupViewsStatsId implements Serializable
{
    int m_workbookId;
    int m_usersId;
    int m_nViews;
}
