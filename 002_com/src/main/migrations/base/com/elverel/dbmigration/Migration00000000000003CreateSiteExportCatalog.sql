-- The catalog of what a site export holds and how a site import takes it in (domain.export: SiteExportHelper,
-- Importer, SiteImportHelper), which the dated migrations Migration20210210163819ExcludePersonalSpaceContentFromSiteExport
-- and its parts 2 to 6 update by table name. One exportable type, the site (ExportableTypeName.SITE). Its exportable
-- tables are the tables that the export code, the import code and those migrations name: each table of the site's
-- content copied by its custom SQL (the rows of the site; the marks #target_schema# and #site_id# as
-- SiteExportHelper fills them in), the site's row, the system users of its users, the schedules of its tasks and
-- subscriptions, the domains, and the migrations the repository has had (an import applies the later ones to the
-- export before it takes its rows in). The tables whose rows a site import maps to the rows already there (one per
-- mapper of SiteImportHelper: sites, system_users, schedules, domains) are its import mappable tables; the others,
-- less schema_migrations, are its importable tables, their rows added with new ids. The implicit foreign keys name
-- the columns that refer to those rows (with the type column and value of the polymorphic ones), whose ids an import
-- negates and maps.
-- The migrations' export SQL is longer than 255 characters, and reads three columns that no entity maps: the
-- datasource of a view, the datasource and the workbook of a metric.
ALTER TABLE exportable_tables ALTER COLUMN custom_sql TYPE text;
ALTER TABLE views ADD COLUMN datasource_id int4;
ALTER TABLE metrics ADD COLUMN datasource_id int4, ADD COLUMN workbook_id int4;
-- The rows the import's mappers read from an export (ColumnMapper's data views, with their domain's name), the
-- names they leave out of the mapping (ColumnMapperWithExclusions' exclusion tables, none here) and the site SAML
-- users whose mapping SystemUserNameMapper checks (none here).
CREATE VIEW _system_users AS SELECT su.*, d.name AS domain_name FROM system_users su JOIN domains d ON d.id = su.domain_id;
CREATE VIEW _groups AS SELECT g.*, d.name AS domain_name FROM groups g JOIN domains d ON d.id = g.domain_id;
CREATE VIEW _schedules AS SELECT * FROM schedules;
CREATE TABLE import_mapping_excluded_system_users (user_name varchar(255), domain_name varchar(255));
CREATE TABLE import_mapping_excluded_schedules (name varchar(255));
CREATE TABLE site_saml_users (user_name varchar(255), site_luid uuid);
INSERT INTO exportable_types (id, name) VALUES (1, 'site');
INSERT INTO exportable_tables (id, name, primary_key_column_name, exportable_type_id, custom_sql)
SELECT row_number() OVER (ORDER BY t.name), t.name, CASE t.name WHEN 'schema_migrations' THEN 'version' ELSE 'id' END, 1,
  coalesce(t.custom_sql, 'insert into #target_schema#.' || t.name || ' (select * from ' || t.name || ' where site_id = #site_id#)')
FROM (VALUES ('asset_list_items', NULL), ('asset_lists', NULL), ('comment_attachments', NULL), ('comments', NULL),
  ('custom_views_metrics_aggregations', NULL), ('customized_views', NULL), ('data_alerts', NULL),
  ('data_alerts_recipients', NULL), ('data_connections', NULL), ('data_roles', NULL),
  ('datasource_refresh_properties', NULL), ('datasources', NULL), ('flow_drafts', NULL), ('flow_input_steps', NULL),
  ('flow_output_steps', NULL), ('flow_runtime_owners', NULL), ('flows', NULL), ('group_users', NULL), ('groups', NULL),
  ('lens_fields', NULL), ('lenses', NULL), ('materialized_views_object_status', NULL), ('metrics', NULL),
  ('projects', NULL), ('projects_contents', NULL), ('published_connections', NULL), ('shared_views', NULL),
  ('subscriptions', NULL), ('subscriptions_customized_views', NULL), ('subscriptions_views', NULL),
  ('subscriptions_workbooks', NULL), ('taggings', NULL), ('tags', NULL), ('tasks', NULL), ('users', NULL),
  ('views', NULL), ('workbook_extension_connections', NULL), ('workbook_versions', NULL), ('workbooks', NULL),
  ('sites', 'insert into #target_schema#.sites (select * from sites where id = #site_id#)'),
  ('system_users', 'insert into #target_schema#.system_users (select * from system_users where id in '
    || '(select system_user_id from users where site_id = #site_id#))'),
  ('schedules', 'insert into #target_schema#.schedules (select * from schedules where id in '
    || '(select schedule_id from tasks where site_id = #site_id# union '
    || 'select schedule_id from subscriptions where site_id = #site_id#))'),
  ('domains', 'insert into #target_schema#.domains (select * from domains)'),
  ('schema_migrations', 'insert into #target_schema#.schema_migrations (select * from schema_migrations)')) AS t (name, custom_sql);
INSERT INTO import_mappable_tables (id, name, primary_key_column_name, exportable_type_id)
VALUES (1, 'domains', 'id', 1), (2, 'schedules', 'id', 1), (3, 'sites', 'id', 1), (4, 'system_users', 'id', 1);
INSERT INTO importable_tables (id, name, primary_key_column_name, exportable_type_id)
SELECT id, name, 'id', 1 FROM exportable_tables
WHERE exportable_type_id = 1 AND name NOT IN (SELECT name FROM import_mappable_tables) AND name <> 'schema_migrations';
INSERT INTO import_mappable_table_implicit_fks (id, table_name, column_name, import_mappable_table_id)
SELECT row_number() OVER (ORDER BY m.name, f.table_name, f.column_name), f.table_name, f.column_name, m.id
FROM (SELECT name AS table_name, 'site_id' AS column_name, 'sites' AS target FROM importable_tables
  UNION ALL VALUES ('users', 'system_user_id', 'system_users'), ('tasks', 'schedule_id', 'schedules'),
  ('subscriptions', 'schedule_id', 'schedules'), ('system_users', 'domain_id', 'domains'), ('users', 'domain_id', 'domains'),
  ('groups', 'domain_id', 'domains')) AS f
JOIN import_mappable_tables m ON m.name = f.target;
INSERT INTO importable_table_implicit_fks (id, table_name, column_name, discriminator_column_name,
  discriminator_column_value, importable_table_id)
SELECT row_number() OVER (ORDER BY i.name, f.table_name, f.column_name, f.value), f.table_name, f.column_name, f.type_column,
  f.value, i.id
FROM (VALUES ('group_users', 'group_id', 'groups', NULL, NULL), ('group_users', 'user_id', 'users', NULL, NULL),
  ('projects', 'owner_id', 'users', NULL, NULL), ('projects', 'parent_project_id', 'projects', NULL, NULL),
  ('projects', 'controlling_permissions_project_id', 'projects', NULL, NULL),
  ('workbooks', 'owner_id', 'users', NULL, NULL), ('workbooks', 'modified_by_user_id', 'users', NULL, NULL),
  ('workbooks', 'project_id', 'projects', NULL, NULL), ('views', 'owner_id', 'users', NULL, NULL),
  ('views', 'workbook_id', 'workbooks', NULL, NULL), ('datasources', 'owner_id', 'users', NULL, NULL),
  ('datasources', 'modified_by_user_id', 'users', NULL, NULL), ('datasources', 'certifier_user_id', 'users', NULL, NULL),
  ('datasources', 'project_id', 'projects', NULL, NULL), ('datasources', 'parent_workbook_id', 'workbooks', NULL, NULL),
  ('data_connections', 'datasource_id', 'datasources', NULL, NULL),
  ('data_connections', 'owner_id', 'workbooks', 'owner_type', 'Workbook'),
  ('data_connections', 'owner_id', 'datasources', 'owner_type', 'Datasource'),
  ('tasks', 'creator_id', 'users', NULL, NULL), ('tasks', 'obj_id', 'workbooks', 'obj_type', 'Workbook'),
  ('tasks', 'obj_id', 'datasources', 'obj_type', 'Datasource'), ('tasks', 'obj_id', 'flows', 'obj_type', 'Flow'),
  ('subscriptions', 'user_id', 'users', NULL, NULL), ('subscriptions', 'creator_id', 'users', NULL, NULL),
  ('subscriptions', 'target_id', 'workbooks', 'target_type', 'Workbook'),
  ('subscriptions', 'target_id', 'views', 'target_type', 'View'),
  ('subscriptions_views', 'subscription_id', 'subscriptions', NULL, NULL),
  ('subscriptions_workbooks', 'subscription_id', 'subscriptions', NULL, NULL),
  ('subscriptions_customized_views', 'subscription_id', 'subscriptions', NULL, NULL),
  ('subscriptions_customized_views', 'customized_view_id', 'customized_views', NULL, NULL),
  ('customized_views', 'view_id', 'views', NULL, NULL), ('customized_views', 'start_view_id', 'views', NULL, NULL),
  ('customized_views', 'creator_id', 'users', NULL, NULL), ('taggings', 'tag_id', 'tags', NULL, NULL),
  ('taggings', 'user_id', 'users', NULL, NULL), ('taggings', 'taggable_id', 'workbooks', 'taggable_type', 'Workbook'),
  ('taggings', 'taggable_id', 'datasources', 'taggable_type', 'Datasource'),
  ('taggings', 'taggable_id', 'views', 'taggable_type', 'View'), ('comments', 'user_id', 'users', NULL, NULL),
  ('comments', 'commentable_id', 'views', 'commentable_type', 'View'),
  ('comment_attachments', 'comment_id', 'comments', NULL, NULL), ('asset_lists', 'owner_id', 'users', NULL, NULL),
  ('asset_list_items', 'asset_list_id', 'asset_lists', NULL, NULL),
  ('asset_list_items', 'useable_id', 'workbooks', 'useable_type', 'Workbook'),
  ('asset_list_items', 'useable_id', 'datasources', 'useable_type', 'Datasource'),
  ('asset_list_items', 'useable_id', 'views', 'useable_type', 'View'), ('data_alerts', 'creator_id', 'users', NULL, NULL),
  ('data_alerts', 'workbook_id', 'workbooks', NULL, NULL), ('data_alerts', 'view_id', 'views', NULL, NULL),
  ('data_alerts', 'customized_view_id', 'customized_views', NULL, NULL),
  ('data_alerts_recipients', 'data_alert_id', 'data_alerts', NULL, NULL),
  ('data_alerts_recipients', 'recipient_id', 'users', 'recipient_type', 'USER'),
  ('data_alerts_recipients', 'recipient_id', 'groups', 'recipient_type', 'GROUP'),
  ('metrics', 'owner_id', 'users', NULL, NULL), ('metrics', 'project_id', 'projects', NULL, NULL),
  ('metrics', 'view_id', 'views', NULL, NULL), ('metrics', 'customized_view_id', 'customized_views', NULL, NULL),
  ('shared_views', 'creator_id', 'users', NULL, NULL), ('lens_fields', 'lens_id', 'lenses', NULL, NULL),
  ('lens_fields', 'published_datasource_id', 'datasources', NULL, NULL), ('flows', 'owner_id', 'users', NULL, NULL),
  ('flows', 'project_id', 'projects', NULL, NULL), ('flow_drafts', 'flow_id', 'flows', NULL, NULL),
  ('flow_drafts', 'owner_id', 'users', NULL, NULL), ('flow_drafts', 'project_id', 'projects', NULL, NULL),
  ('flow_input_steps', 'flow_id', 'flows', NULL, NULL),
  ('flow_input_steps', 'data_connection_id', 'data_connections', NULL, NULL),
  ('flow_output_steps', 'flow_id', 'flows', NULL, NULL),
  ('flow_output_steps', 'data_connection_id', 'data_connections', NULL, NULL),
  ('flow_output_steps', 'datasource_id', 'datasources', NULL, NULL), ('flow_runtime_owners', 'flow_id', 'flows', NULL, NULL),
  ('flow_runtime_owners', 'flow_output_step_id', 'flow_output_steps', NULL, NULL),
  ('flow_runtime_owners', 'owner_id', 'users', NULL, NULL),
  ('custom_views_metrics_aggregations', 'custom_view_id', 'customized_views', NULL, NULL),
  ('workbook_versions', 'workbook_id', 'workbooks', NULL, NULL), ('workbook_versions', 'publisher_id', 'users', NULL, NULL),
  ('data_roles', 'owner_id', 'users', NULL, NULL), ('data_roles', 'project_id', 'projects', NULL, NULL),
  ('published_connections', 'owner_id', 'users', NULL, NULL), ('published_connections', 'project_id', 'projects', NULL, NULL),
  ('projects_contents', 'project_id', 'projects', NULL, NULL),
  ('projects_contents', 'content_id', 'workbooks', 'content_type', 'workbook'),
  ('projects_contents', 'content_id', 'datasources', 'content_type', 'datasource'),
  ('projects_contents', 'content_id', 'flows', 'content_type', 'flow'),
  ('projects_contents', 'content_id', 'metrics', 'content_type', 'metric'),
  ('projects_contents', 'content_id', 'data_roles', 'content_type', 'data_role'),
  ('projects_contents', 'content_id', 'lenses', 'content_type', 'lens'),
  ('projects_contents', 'content_id', 'published_connections', 'content_type', 'pub_conn'),
  ('projects_contents', 'content_id', 'projects', 'content_type', 'project'))
  AS f (table_name, column_name, target, type_column, value)
JOIN importable_tables i ON i.name = f.target;
