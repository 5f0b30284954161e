/*
 * Extends site-export filtering to fifteen more exportable_tables rows. Each UPDATE stores an
 * insert into #target_schema#.<table> whose select keeps only rows tied to exported content of the
 * #site_id# site. Everything derives from three id sets at the bottom: workbooks with a project,
 * datasources with a project or inside such a workbook, and views of either. Builders with an
 * idOnly flag return ids for nesting in IN lists, or whole rows for the top-level select.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210212103842ExcludePersonalSpaceContentFromSiteExportPart2 extends AbstractDatabaseMigration
{
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // Each generated query goes inside a single-quoted SQL literal, so string constants within
        // it are written with doubled quotes such as ''Workbook''; a lone quote would end the
        // literal early. The statements are independent of each other.
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.asset_list_items(" +
            getAssetListItemsQuery() + ")' WHERE name = 'asset_list_items'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.subscriptions(" +
            getSubscriptionsQuery(false) + ")' WHERE name = 'subscriptions'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.subscriptions_customized_views(" +
            getSubscriptionsCustomizedViewsQuery() + ")' WHERE name = 'subscriptions_customized_views'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.subscriptions_views(" +
            getSubscriptionsViewsQuery() + ")' WHERE name = 'subscriptions_views'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.subscriptions_workbooks(" +
            getSubscriptionsWorkbooksQuery() + ")' WHERE name = 'subscriptions_workbooks'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.data_alerts(" +
            getDataAlertsQuery(false) + ")' WHERE name = 'data_alerts'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.data_alerts_recipients(" +
            getDataAlertsRecipientsQuery() + ")' WHERE name = 'data_alerts_recipients'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.schedules(" +
            getSchedulesQuery(false) + ")' WHERE name = 'schedules'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.tasks(" +
            getTasksQuery() + ")' WHERE name = 'tasks'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.metrics(" +
            getMetricsQuery() + ")' WHERE name = 'metrics'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.comments(" +
            getCommentsQuery() + ")' WHERE name = 'comments'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.customized_views(" +
            getCustomizedViewsQuery(false) + ")' WHERE name = 'customized_views'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.taggings(" +
            getTaggingsQuery(false) + ")' WHERE name = 'taggings'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.tags(" +
            getTagsQuery() + ")' WHERE name = 'tags'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.shared_views(" +
            getSharedViewsQuery() + ")' WHERE name = 'shared_views'");
    }

    /**
     * Keeps asset list items whose useable points at an exported workbook, datasource or view,
     * plus items of any other useable type. The owning asset list must also be in the site, and
     * its owner's system_admin_auto must be 'f'; distinct collapses any repeated rows from the
     * comma joins.
     */
    private String getAssetListItemsQuery()
    {
        return "select distinct exportable_asset_list_items.* " +
            "from " +
            "asset_lists, " +
            "users, " +
            "(select * from asset_list_items where site_id = #site_id# " +
            "and ((useable_type = ''Workbook'' and useable_id in (" + getWorkbookIdsQuery() + ")) " +
            "or (useable_type = ''Datasource'' and useable_id in (" + getDatasourceIdsQuery() + ")) " +
            "or (useable_type = ''View'' and useable_id in (" + getViewIdsQuery() + ")) " +
            "or (useable_type NOT in (''Workbook'', ''Datasource'', ''View'')))" +
            ") as exportable_asset_list_items " +
            "where " +
            "exportable_asset_list_items.asset_list_id = asset_lists.id and " +
            "asset_lists.site_id = #site_id# and " +
            "users.id = asset_lists.owner_id and users.system_admin_auto = ''f''";
    }

    /**
     * Workbook and view targets must be exported, while other target types pass, and the
     * subscribing user must belong to the site. With idOnly the result is
     * exportable_subscriptions.id, which the link-table and schedule builders nest.
     */
    private String getSubscriptionsQuery(boolean idOnly)
    {
        return "select exportable_subscriptions." + (idOnly ? "id " : "* ") +
            "from users, " +
            "(select * from subscriptions where site_id = #site_id# " +
            "and ((target_type = ''Workbook'' and target_id in (" + getWorkbookIdsQuery() + ")) " +
            "or (target_type = ''View'' and target_id in (" + getViewIdsQuery() + ")) " +
            "or (target_type NOT in (''Workbook'', ''View'')))" +
            ") as exportable_subscriptions " +
            "where exportable_subscriptions.user_id = users.id and users.site_id = #site_id#";
    }

    /**
     * Link rows are kept when their customized view is one of the site's exported customized
     * views.
     */
    private String getSubscriptionsCustomizedViewsQuery()
    {
        return "select subscriptions_customized_views.* " +
            "from subscriptions_customized_views, customized_views " +
            "where customized_views.site_id = #site_id# and " +
            "subscriptions_customized_views.customized_view_id = customized_views.id and " +
            "subscriptions_customized_views.customized_view_id in (" + getCustomizedViewsQuery(true) + ")";
    }

    /**
     * Link rows follow the exported subscription ids; the users join also restricts them to
     * subscribers of the site.
     */
    private String getSubscriptionsViewsQuery()
    {
        return "select subscriptions_views.* " +
            "from subscriptions_views, subscriptions, users " +
            "where users.site_id = #site_id# " +
            "and subscriptions_views.subscription_id = subscriptions.id " +
            "and subscriptions.user_id = users.id " +
            "and subscriptions.id in (" + getSubscriptionsQuery(true) + ")";
    }

    /**
     * Same rule as the views link table, applied to subscriptions_workbooks.
     */
    private String getSubscriptionsWorkbooksQuery()
    {
        return "select subscriptions_workbooks.* " +
            "from subscriptions_workbooks, subscriptions, users " +
            "where users.site_id = #site_id# " +
            "and subscriptions_workbooks.subscription_id = subscriptions.id " +
            "and subscriptions.user_id = users.id " +
            "and subscriptions.id in (" + getSubscriptionsQuery(true) + ")";
    }

    /**
     * An alert is exported when any one of its workbook, view or customized view references is
     * exported. An alert whose references are all null or all excluded is left out.
     */
    private String getDataAlertsQuery(boolean idOnly)
    {
        return "select " + (idOnly? "id " : "* ") +
            "from data_alerts where site_id = #site_id# and " +
            "(workbook_id in (" + getWorkbookIdsQuery() + ") or " +
            "view_id in (" + getViewIdsQuery() + ") or " +
            "customized_view_id in (" + getCustomizedViewsQuery(true) + "))";
    }

    /**
     * recipient_type decides which table checks the recipient: USER ids are matched against the
     * site's users and GROUP ids against the site's groups, each only for exported alerts. union
     * merges the halves, and any other recipient_type is not selected.
     */
    private String getDataAlertsRecipientsQuery()
    {
        return "select data_alerts_recipients.* from users, data_alerts_recipients " +
            "where users.site_id = #site_id# " +
            "and data_alerts_recipients.recipient_id = users.id " +
            "and data_alerts_recipients.recipient_type = ''USER'' " +
            "and data_alerts_recipients.data_alert_id in (" + getDataAlertsQuery(true) + ") " +
            "union " +
            "select data_alerts_recipients.* from groups, data_alerts_recipients " +
            "where groups.site_id = #site_id# " +
            "and data_alerts_recipients.recipient_id = groups.id " +
            "and data_alerts_recipients.recipient_type = ''GROUP'' " +
            "and data_alerts_recipients.data_alert_id in (" + getDataAlertsQuery(true) + ")";
    }

    private String getSchedulesQuery(boolean idOnly)
    {
        // Schedules come from two sources: those referenced by any task of the site, and those
        // used by exported subscriptions of site users. The union lists a schedule used both ways
        // once.
        return "select schedules. " + (idOnly ? "id " : "* ") +
            "from schedules, tasks " +
            "where schedules.id = tasks.schedule_id and tasks.site_id = #site_id# " +
            "union " +
            "select schedules. " + (idOnly ? "id " : "* ") +
            "from schedules, subscriptions, users " +
            "where subscriptions.schedule_id = schedules.id and user_id = users.id " +
            "and users.site_id = #site_id# and subscriptions.id in (" + getSubscriptionsQuery(true) + ")";
    }

    /**
     * Workbook and Datasource tasks are kept only when their target is exported; tasks of other
     * or no object types pass. The schedule must be in the exported schedule set.
     */
    private String getTasksQuery()
    {
        // The explicit is null test is needed because obj_type not in (...) evaluates to null
        // rather than true when obj_type is null.
        return "select * from tasks where site_id = #site_id# " +
            "and ((obj_type = ''Workbook'' and obj_id in (" + getWorkbookIdsQuery() + ")) " +
            "or (obj_type = ''Datasource'' and obj_id in (" + getDatasourceIdsQuery() + ")) " +
            "or obj_type is null or obj_type not in (''Workbook'', ''Datasource'')) " +
            "and schedule_id in (" + getSchedulesQuery(true) + ")";
    }

    private String getMetricsQuery()
    {
        // Matches metric rows against the exported datasource, workbook, view and customized view
        // id sets.
        return "select metrics.* from metrics where site_id = #site_id# " +
            "and datasource_id in (" + getDatasourceIdsQuery() + ") " +
            "or workbook_id in (" + getWorkbookIdsQuery() + ") " +
            "or view_id in (" + getViewIdsQuery() + ") " +
            "or customized_view_id in (" + getCustomizedViewsQuery(true) + ")";
    }

    private String getCommentsQuery()
    {
        // Only comments whose commentable_type is View are selected, and only on views whose
        // workbook is exported.
        return "select distinct comments.* from comments, views, workbooks " +
            "where comments.commentable_type = ''View'' and comments.commentable_id = views.id " +
            "and views.workbook_id = workbooks.id and workbooks.site_id = #site_id# and " +
            "workbooks.id in (" + getWorkbookIdsQuery() + ")";
    }

    private String getCustomizedViewsQuery(boolean idOnly) 
    {
        // A customized view is exported only if its view_id is in the exported view set, which in
        // turn depends on workbooks and datasources.
        return "select " + (idOnly? "id " : "* ") +
            "from customized_views " +
            "where site_id = #site_id# and view_id in (" + getViewIdsQuery() + ")";
    }

    private String getTaggingsQuery(boolean idOnly)
    {
        // Taggings follow the asset list pattern: tagged workbooks, datasources and views must be
        // exported, other taggable types pass, and the tagging user must belong to the site.
        return "select distinct exportable_taggings." + (idOnly ? "id " : "* ") +
            "from users, " +
            "(select * from taggings where site_id = #site_id# " +
            "and ((taggable_type = ''Workbook'' and taggable_id in (" + getWorkbookIdsQuery() + ")) " +
            "or (taggable_type = ''Datasource'' and taggable_id in (" + getDatasourceIdsQuery() + ")) " +
            "or (taggable_type = ''View'' and taggable_id in (" + getViewIdsQuery() + ")) " +
            "or (taggable_type not in (''Workbook'', ''Datasource'', ''View''))" +
            ")) as exportable_taggings " +
            "where exportable_taggings.user_id = users.id and users.site_id = #site_id#";
    }

    private String getTagsQuery()
    {
        // Tags are reached through the exported taggings, joined on both id and site_id so a tag
        // only matches taggings of its own site.
        return "select t1.* from tags as t1 " +
            "join taggings as t2 " +
            "on t1.id = t2.tag_id and t1.site_id = t2.site_id " +
            "where t1.site_id = #site_id# " +
            "and t2.id in (" + getTaggingsQuery(true) + ")";
    }

    private String getSharedViewsQuery()
    {
        // A shared view is kept when its base view is exported.
        return "select * from shared_views where site_id = #site_id# " +
            "and base_view_id in (" + getViewIdsQuery() + ")";
    }

    /**
     * Workbooks without a project are the ones left out. This text matches getWorkbookQuery(true)
     * in Migration20210210163819ExcludePersonalSpaceContentFromSiteExport, so the two filters
     * agree only while they are edited together.
     */
    private String getWorkbookIdsQuery()
    {
        return "select id from workbooks where site_id = #site_id# and project_id is not null";
    }

    private String getDatasourceIdsQuery()
    {
        // Example: a datasource with no project whose parent workbook has a project is kept
        // through the second branch, but the same datasource under a workbook with no project is
        // dropped.
        return "select id from datasources where site_id = #site_id# and project_id is not null " +
            "union " +
            "select d.id " +
            "from datasources as d " +
            "join workbooks as w " +
            "on d.site_id = w.site_id and d.parent_workbook_id = w.id " +
            "where d.site_id = #site_id# and d.project_id is null " +
            "and w.id in (" + getWorkbookIdsQuery() + ")";
    }

    private String getViewIdsQuery()
    {
        // A view on a kept datasource survives even when it has no exported workbook, because both
        // branches are unioned.
        return "select v.id " +
            "from views as v " +
            "join workbooks as w on v.site_id = w.site_id and v.workbook_id = w.id " +
            "where v.site_id = #site_id# and w.id in (" + getWorkbookIdsQuery() + ") " +
            "union " +
            "select v.id " +
            "from views as v " +
            "join datasources as d on v.site_id = d.site_id and v.datasource_id = d.id " +
            "where v.site_id = #site_id# and d.id in (" + getDatasourceIdsQuery() + ")";
    }
}
