/*
 * Rewrites the custom_sql export statement for nine tables in public.exportable_tables, so that a
 * site export copies only rows reachable from workbooks that have a project. Private builders
 * compose nested SELECT text: workbook ids feed datasource ids, both feed view ids, and those feed
 * customized views, alerts, metrics, taggings and lens rows. The #site_id# and #target_schema#
 * markers are stored as literal text. Single quotes inside the SQL are doubled because each query
 * ends up inside a quoted string literal.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210315124937ExcludePersonalSpaceContentFromSiteExportPart4 extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Each UPDATE wraps a full-row SELECT in an insert into the same-named table under
        // #target_schema#, and finds the exportable_tables row by name; a name with no row updates
        // nothing and raises no error.
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.comment_attachments(" +
                getCommentAttachmentsQuery() + ")' WHERE name = 'comment_attachments'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.customized_views(" +
                getCustomizedViewsQuery(false) + ")' WHERE name = 'customized_views'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.subscriptions_customized_views(" +
                getSubscriptionsCustomizedViewsQuery() + ")' WHERE name = 'subscriptions_customized_views'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.data_alerts(" +
                getDataAlertsQuery(false) + ")' WHERE name = 'data_alerts'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.data_alerts_recipients(" +
                getDataAlertsRecipientsQuery() + ")' WHERE name = 'data_alerts_recipients'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.metrics(" +
                getMetricsQuery() + ")' WHERE name = 'metrics'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.tags(" +
                getTagsQuery() + ")' WHERE name = 'tags'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.lens_datasource_associations(" +
                getLensDatasourceAssociationsQuery() + ")' WHERE name = 'lens_datasource_associations'");
        st.execute("UPDATE public.exportable_tables SET custom_sql = 'insert into #target_schema#.lens_fields(" +
                getLensFieldsQuery() + ")' WHERE name = 'lens_fields'");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    /**
     * Roots every other filter: workbooks on the site with a null project_id are excluded, and so
     * is everything reached only through them.
     */
    private String getWorkbookIdsQuery() {
        return "select distinct id from workbooks where site_id = #site_id# and project_id is not null";
    }

    /**
     * Datasources with a project, plus project-less ones whose parent is a selected workbook; for
     * example, a datasource with a null project_id and parent_workbook_id 5 is kept only if
     * workbook 5 has a project.
     */
    private String getDatasourceIdsQuery() {
        return "select distinct id from datasources where site_id = #site_id# and project_id is not null" +
                " union select d.id from datasources as d join workbooks as w on d.site_id = w.site_id" +
                " and d.parent_workbook_id = w.id where d.site_id = #site_id#" +
                " and d.project_id is null and w.id in (" + getWorkbookIdsQuery() + ")";
    }

    /**
     * Union of views in a selected workbook and views attached to a selected datasource, so the
     * workbook subquery text is repeated several times inside the result.
     */
    private String getViewIdsQuery() {
        return "select distinct v.id from views as v join workbooks as w on v.site_id = w.site_id" +
                " and v.workbook_id = w.id where v.site_id = #site_id#" +
                " and w.id in (" + getWorkbookIdsQuery() + ")" +
                " union select v.id from views as v join datasources as d on v.site_id = d.site_id" +
                " and v.datasource_id = d.id where v.site_id = #site_id#" +
                " and d.id in (" + getDatasourceIdsQuery() + ")";
    }

    /**
     * Comments whose commentable_type is View and whose view sits in a selected workbook; comments
     * on any other commentable type are not matched.
     */
    private String getCommentsQuery() {
        return "select distinct comments.id from comments, views, workbooks where " +
                "comments.commentable_type = ''View'' and comments.commentable_id = views.id and " +
                "views.workbook_id = workbooks.id and workbooks.site_id = #site_id# and workbooks.id in (" + getWorkbookIdsQuery() + ")";
    }

    /**
     * Attachment rows of those comments, further limited to comments written by a user of the same
     * site.
     */
    private String getCommentAttachmentsQuery() {
        return "select distinct comment_attachments.* from comment_attachments, comments, users where " +
                "comment_attachments.comment_id = comments.id and comments.user_id = users.id and " +
                "users.site_id = #site_id# and comments.id in (" + getCommentsQuery() + ")";
    }

    /**
     * idOnly true yields just ids for use inside IN lists; false yields whole rows for the insert,
     * as migrate passes.
     */
    private String getCustomizedViewsQuery(boolean idOnly) {
        return "select distinct " +  (idOnly ? "id " : "* ") +
                "from customized_views where site_id = #site_id# and view_id in (" + getViewIdsQuery() + ")";
    }

    /**
     * Keeps rows whose customized_view_id is in the id-only form of the customized views query.
     */
    private String getSubscriptionsCustomizedViewsQuery() {
        return "select distinct subscriptions_customized_views.* from subscriptions_customized_views, customized_views where " +
                "customized_views.site_id = #site_id#" + " and subscriptions_customized_views.customized_view_id in (" + getCustomizedViewsQuery(true) + ")";
    }

    /**
     * An alert is kept when any one of its workbook, view or customized view references is
     * selected; a null reference simply fails its IN test.
     */
    private String getDataAlertsQuery(boolean idOnly) {
        return "select distinct " + (idOnly ? "id " : "* ") +
                "from data_alerts where site_id = #site_id# and " +
                "(workbook_id in (" + getWorkbookIdsQuery() + ") or " +
                "view_id in (" + getViewIdsQuery() + ") or " +
                "customized_view_id in (" + getCustomizedViewsQuery(true) + "))";
    }

    /**
     * recipient_type decides which table recipient_id points into, so user and group recipients
     * are matched in separate branches; UNION combines them and removes duplicate rows.
     */
    private String getDataAlertsRecipientsQuery() {
        return "select distinct data_alerts_recipients.* from users, data_alerts_recipients where " +
                "users.site_id = #site_id# and data_alerts_recipients.recipient_id = users.id and " +
                "data_alerts_recipients.recipient_type = ''USER'' and data_alerts_recipients.data_alert_id in (" + getDataAlertsQuery(true) + ")" +
                " union select data_alerts_recipients.* from groups, data_alerts_recipients where " +
                "groups.site_id = #site_id# and data_alerts_recipients.recipient_id = groups.id and " +
                "data_alerts_recipients.recipient_type = ''GROUP'' and data_alerts_recipients.data_alert_id in (" + getDataAlertsQuery(true) + ")";
    }

    /**
     * Metrics tied to any selected datasource, workbook, view or customized view.
     */
    private String getMetricsQuery() {
        return "select distinct metrics.* from metrics where " +
                "site_id = #site_id# and (datasource_id in (" + getDatasourceIdsQuery() + ") or " +
                "workbook_id in (" + getWorkbookIdsQuery() + ") or view_id in (" + getViewIdsQuery() + ") or " +
                "customized_view_id in (" + getCustomizedViewsQuery(true) + "))";
    }

    /**
     * Taggings of selected workbooks, datasources and views, plus every tagging of any other
     * taggable_type whatever its target, kept only when the tagging user belongs to the site.
     */
    private String getTaggingIdsQuery() {
        return "select distinct exportable_taggings.id from users, " +
                "(select * from taggings where site_id = #site_id# and ((taggable_type = ''Workbook'' and taggable_id in (" + getWorkbookIdsQuery() + ")) or " +
                "(taggable_type = ''Datasource'' and taggable_id in (" + getDatasourceIdsQuery() + ")) or " +
                "(taggable_type = ''View'' and taggable_id in (" + getViewIdsQuery() + ")) or " +
                "(taggable_type not in (''Workbook'', ''Datasource'', ''View'')))) as exportable_taggings " +
                "where exportable_taggings.user_id = users.id and users.site_id = #site_id#";
    }

    /**
     * Tags reached through one of those taggings on the same site; DISTINCT collapses a tag used
     * by several taggings into one row.
     */
    private String getTagsQuery() {
        return "select distinct t1.* from tags as t1" +
                " join taggings as t2 on t1.id = t2.tag_id and t1.site_id = t2.site_id " +
                "where t1.site_id = #site_id#" +
                " and t2.id in (" + getTaggingIdsQuery() + ")";
    }

    /**
     * Keeps associations whose published_datasource_id is a selected datasource;
     * getLensFieldsQuery applies the same filter to lens_fields.
     */
    private String getLensDatasourceAssociationsQuery() {
        return "select * from lens_datasource_associations where " +
                "site_id = #site_id# and published_datasource_id in (" + getDatasourceIdsQuery() + ")";
    }

    private String getLensFieldsQuery() {
        return "select * from lens_fields where " +
                "site_id = #site_id# and published_datasource_id in (" + getDatasourceIdsQuery() + ")";
    }
}
