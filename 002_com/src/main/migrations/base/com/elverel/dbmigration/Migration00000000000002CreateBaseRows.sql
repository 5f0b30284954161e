-- The rows the repository holds before its first user, which the code reads and nothing of the program writes:
-- the local domain (id 1, as Migration00000000000155AddDomainIdToUser gives local users), the Default site (url
-- namespace '', what ISiteService.getDefaultSite reads), with the values a new domain.site.entity.Site holds (the
-- later migrations fill the columns they add for the sites already there), the content admin mode a site made
-- without one gets (2, ContentAndUsers), extract encryption off (0) and the Ask Data mode of a new site
-- (nlp.defaultNewSiteAskDataMode); its default project (special 1, which
-- ProjectService copies into a new site and a new top-level project takes its permissions from); its All Users group
-- of the local domain, as UserManagementService.createInitialSiteUsersAndGroups gives a new site (GroupService.getAllUsersGroup
-- reads it, and a site's users join it); and the capabilities of
-- domain.authorization.Cap in its order (ResourceCapabilityHelper loads them by name): the ids the in-tree
-- migrations name (read 1, write 2, vud 4, project_leader 19, stateful_url 31, inherited_project_leader 34,
-- create_refresh_metrics 45), the others the free ids in the enum's order.
INSERT INTO domains (id, name, short_name, family) VALUES (1, 'local', 'local', 'local');
INSERT INTO sites (id, name, url_namespace, status, luid, created_at, updated_at, iba_enabled,
  admin_insights_publish_frequency, allow_subscriptions_attach_pdf, afe_enabled, authoring_disabled,
  auto_suspend_refresh_enabled, auto_suspend_refresh_inactivity_window, backgrounder_governance_default_limit_enabled,
  obfuscation_enabled, cataloging_enabled, commenting_enabled, commenting_mentions_enabled, derived_permissions_enabled,
  dqw_subscriptions_enabled, einstein_in_flow_enabled, explain_data_enabled, flow_auto_save_enabled,
  flow_output_subscriptions_data_as_email_attachment_enabled, flow_output_subscriptions_data_in_email_body_enabled,
  flow_output_subscriptions_enabled, flow_parameters_any_type_enabled, flow_parameters_enabled, flows_enabled,
  guest_access_enabled, cache_warmup_enabled, linked_tasks_run_now_enabled, linked_tasks_enabled,
  materialized_views_mode, metrics_enabled, biometrics_mobile_enabled, named_sharing_enabled, notification_enabled,
  notify_site_admins_on_throttle, personal_space_enabled, public_collections_enabled, request_access, run_now_enabled,
  self_service_schedule_for_flow_enabled, self_service_schedule_for_refresh_enabled, sheet_image_enabled,
  site_invite_notification_enabled, subscribe_others_enabled, subscriptions_enabled, support_access_enabled, tag_limit,
  user_visibility, version_history_enabled, viz_recs_username_enabled, viz_recs_enabled, web_editing_enabled,
  web_extraction_enabled, web_zone_content_enabled, content_admin_mode, extract_encryption_mode, ask_data_mode)
VALUES (nextval('sites_id_seq'), 'Default', '', 'active', gen_random_uuid(), now(), now(), false,
  0, false, true, false,
  true, 32, false,
  true, false, true, true, false,
  false, false, true, true,
  false, false,
  false, false, false, false,
  false, false, false, false,
  1, true, false, true, true,
  false, true, true, 0, false,
  false, false, true,
  false, false, false, false, 50,
  0, false, true, true, false,
  1, true, 2, 0, 'disabled_by_default');
INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,
  nested_projects_permissions_included, luid, name, lower_name, site_id, special, state)
VALUES (nextval('projects_id_seq'), now(), now(), false, false, false, gen_random_uuid(), 'Default', 'default',
  (SELECT id FROM sites WHERE url_namespace = ''), 1, 'active');
INSERT INTO groups (id, name, site_id, domain_id, luid, created_at, updated_at)
VALUES (nextval('groups_id_seq'), 'All Users', (SELECT id FROM sites WHERE url_namespace = ''), 1, gen_random_uuid(), now(), now());
INSERT INTO capabilities (id, name, display_order) VALUES
(1, 'read', 1), (2, 'write', 2), (3, 'filter', 3), (5, 'exclude', 4), (6, 'keep_only', 5), (7, 'add_comment', 6),
(8, 'view_comments', 7), (9, 'administrator', 8), (10, 'create_groups', 9), (11, 'delete', 10),
(12, 'change_permissions', 11), (13, 'rename', 12), (14, 'transfer_ownership', 13), (15, 'change_hierarchy', 14),
(19, 'project_leader', 15), (34, 'inherited_project_leader', 16), (16, 'publish', 17), (17, 'share_view', 18),
(18, 'draw', 19), (20, 'add_tag', 20), (21, 'add_favorite', 21), (22, 'select', 22), (23, 'tooltip', 23),
(24, 'highlight', 24), (25, 'url_link', 25), (26, 'content_admin', 26), (31, 'stateful_url', 27),
(27, 'connect', 28), (28, 'export_data', 29), (29, 'export_image', 30), (30, 'export_xml', 31), (4, 'vud', 32),
(32, 'web_authoring', 33), (33, 'execute', 34), (35, 'web_authoring_for_flows', 35),
(36, 'edit_published_connection', 36), (45, 'create_refresh_metrics', 37), (37, 'explain_data', 38),
(38, 'create_data_alert', 39), (39, 'xml_save_as', 40), (40, 'add_new_datasource', 41), (41, 'ask_data', 42),
(42, 'create', 43), (43, 'personal_space', 44), (44, 'write_personal_space', 45), (46, 'can_query_other_users', 46),
(47, 'can_view_all_content', 47), (48, 'operate_edge_pool', 48);
-- The view option keys of domain.publicservice.viewoption.ViewOptionKeyType that no migration adds (show_byline is
-- Migration20130108254623AddAuthorBylineAsViewOption's, id 1; allow_data_access the key 3 that
-- Migration20150427212858GrantAllExistingPublicUsersAllowDataAccess names): ViewOptionServiceImpl reads each key's row.
INSERT INTO view_option_keys (view_option_key_id, name, value_type, default_value) VALUES
(2, 'show_share', 'boolean', 'true'), (3, 'allow_data_access', 'boolean', 'true'), (4, 'show_watermark', 'boolean', 'false');
-- The permission set classes of domain.authorization.PermissionSetClass, which PermissionSetClassDaoJpa loads and the
-- permission sets' updater and sync (features.PermissionSets) find by name: the classes of the sets they write.
INSERT INTO permission_set_classes (id, name) VALUES (1, 'VIEW'), (2, 'PROJECT_LEADER'), (3, 'INHERITED_PROJECT_LEADER');
