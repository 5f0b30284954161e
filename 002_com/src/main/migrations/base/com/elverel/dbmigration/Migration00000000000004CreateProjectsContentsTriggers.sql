-- What keeps projects_contents (a content's row: content_id, content_type as ProjectContentContentTypeConverter
-- stores it, project_id, site_id) in step with the content tables, the triggers whose names
-- domain.export.Importer.disableTriggersAround turns off in an import's schema: a content's insert adds its row (a
-- project's row holds its parent project; a datasource embedded in a workbook has none), a change of its project
-- moves its row, its delete drops its row; the other way, a row's project set or moved (LocationService,
-- ProjectService) sets the content's project, and a row dropped takes the content out of its project. Each update
-- checks IS DISTINCT FROM, so the two ways stop at the first round. The inserts are deferrable constraint triggers:
-- a site import copies its rows with the constraints deferred (Importer.importRows), so they run at its commit and
-- add a row only for content whose projects_contents row the import did not bring. A workbook's move also moves the
-- datasources embedded in it (found by project and parent workbook, DatasourceService). Lenses get the project
-- column these triggers read. The import maps ids by pg_get_serial_sequence, so each of its tables' id sequences is
-- owned by its id column.
ALTER TABLE lenses ADD COLUMN project_id int4;
CREATE FUNCTION insert_into_projects_contents() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE pid int4;
BEGIN
  IF TG_TABLE_NAME = 'projects' THEN pid := NEW.parent_project_id; ELSE pid := NEW.project_id; END IF;
  INSERT INTO projects_contents (id, content_id, content_type, project_id, site_id)
  SELECT nextval('projects_contents_id_seq'), NEW.id, TG_ARGV[0], pid, NEW.site_id
  WHERE NOT EXISTS (SELECT 1 FROM projects_contents WHERE content_id = NEW.id AND content_type = TG_ARGV[0]);
  RETURN NULL;
END $$;
CREATE FUNCTION modify_in_projects_contents() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE pid int4;
BEGIN
  IF TG_TABLE_NAME = 'projects' THEN pid := NEW.parent_project_id; ELSE pid := NEW.project_id; END IF;
  UPDATE projects_contents SET project_id = pid
  WHERE content_id = NEW.id AND content_type = TG_ARGV[0] AND project_id IS DISTINCT FROM pid;
  RETURN NULL;
END $$;
CREATE FUNCTION delete_in_projects_contents() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM projects_contents WHERE content_id = OLD.id AND content_type = TG_ARGV[0];
  RETURN NULL;
END $$;
CREATE FUNCTION update_content_project_id() RETURNS trigger LANGUAGE plpgsql AS $$
DECLARE row projects_contents%ROWTYPE; tab text; col text := 'project_id';
BEGIN
  IF TG_OP = 'DELETE' THEN row := OLD; row.project_id := NULL; ELSE row := NEW; END IF;
  tab := CASE row.content_type WHEN 'workbook' THEN 'workbooks' WHEN 'datasource' THEN 'datasources'
    WHEN 'flow' THEN 'flows' WHEN 'metric' THEN 'metrics' WHEN 'data_role' THEN 'data_roles' WHEN 'lens' THEN 'lenses'
    WHEN 'pub_conn' THEN 'published_connections' WHEN 'project' THEN 'projects' END;
  IF tab = 'projects' THEN col := 'parent_project_id'; END IF;
  IF tab IS NOT NULL THEN
    EXECUTE format('UPDATE %I SET %I = $1 WHERE id = $2 AND %I IS DISTINCT FROM $1', tab, col, col)
      USING row.project_id, row.content_id;
  END IF;
  RETURN NULL;
END $$;
CREATE FUNCTION update_datasource_entry_for_workbook_connections() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
  UPDATE datasources SET project_id = NEW.project_id
  WHERE parent_workbook_id = NEW.id AND project_id IS DISTINCT FROM NEW.project_id;
  RETURN NULL;
END $$;
CREATE TRIGGER update_datasource_entry_for_workbook_connections_trigger AFTER UPDATE OF project_id ON workbooks
  FOR EACH ROW EXECUTE FUNCTION update_datasource_entry_for_workbook_connections();
CREATE CONSTRAINT TRIGGER insert_workbooks_into_projects_contents AFTER INSERT ON workbooks DEFERRABLE
  FOR EACH ROW EXECUTE FUNCTION insert_into_projects_contents('workbook');
CREATE TRIGGER modify_workbooks_in_projects_contents_on_update AFTER UPDATE OF project_id ON workbooks
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('workbook');
CREATE TRIGGER delete_workbooks_in_projects_contents_on_delete AFTER DELETE ON workbooks
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('workbook');
CREATE CONSTRAINT TRIGGER insert_datasources_into_projects_contents AFTER INSERT ON datasources DEFERRABLE
  FOR EACH ROW WHEN (NEW.parent_workbook_id IS NULL) EXECUTE FUNCTION insert_into_projects_contents('datasource');
CREATE TRIGGER modify_datasources_in_projects_contents_on_update AFTER UPDATE OF project_id ON datasources
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('datasource');
CREATE TRIGGER delete_datasources_in_projects_contents_on_delete AFTER DELETE ON datasources
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('datasource');
CREATE CONSTRAINT TRIGGER insert_flows_into_projects_contents AFTER INSERT ON flows DEFERRABLE
  FOR EACH ROW EXECUTE FUNCTION insert_into_projects_contents('flow');
CREATE TRIGGER modify_flows_in_projects_contents_on_update AFTER UPDATE OF project_id ON flows
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('flow');
CREATE TRIGGER delete_flows_in_projects_contents_on_delete AFTER DELETE ON flows
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('flow');
CREATE CONSTRAINT TRIGGER insert_metrics_into_projects_contents AFTER INSERT ON metrics DEFERRABLE
  FOR EACH ROW EXECUTE FUNCTION insert_into_projects_contents('metric');
CREATE TRIGGER modify_metrics_in_projects_contents_on_update AFTER UPDATE OF project_id ON metrics
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('metric');
CREATE TRIGGER delete_metrics_in_projects_contents_on_delete AFTER DELETE ON metrics
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('metric');
CREATE CONSTRAINT TRIGGER insert_data_roles_into_projects_contents AFTER INSERT ON data_roles DEFERRABLE
  FOR EACH ROW EXECUTE FUNCTION insert_into_projects_contents('data_role');
CREATE TRIGGER modify_data_roles_in_projects_contents_on_update AFTER UPDATE OF project_id ON data_roles
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('data_role');
CREATE TRIGGER delete_data_roles_in_projects_contents_on_delete AFTER DELETE ON data_roles
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('data_role');
CREATE CONSTRAINT TRIGGER insert_lenses_into_projects_contents AFTER INSERT ON lenses DEFERRABLE
  FOR EACH ROW EXECUTE FUNCTION insert_into_projects_contents('lens');
CREATE TRIGGER modify_lenses_in_projects_contents_on_update AFTER UPDATE OF project_id ON lenses
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('lens');
CREATE TRIGGER delete_lenses_in_projects_contents_on_delete AFTER DELETE ON lenses
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('lens');
CREATE TRIGGER delete_published_connections_in_projects_contents_on_delete AFTER DELETE ON published_connections
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('pub_conn');
CREATE CONSTRAINT TRIGGER insert_projects_into_projects_contents AFTER INSERT ON projects DEFERRABLE
  FOR EACH ROW EXECUTE FUNCTION insert_into_projects_contents('project');
CREATE TRIGGER modify_projects_in_projects_contents_on_update AFTER UPDATE OF parent_project_id ON projects
  FOR EACH ROW EXECUTE FUNCTION modify_in_projects_contents('project');
CREATE TRIGGER delete_projects_in_projects_contents_on_delete AFTER DELETE ON projects
  FOR EACH ROW EXECUTE FUNCTION delete_in_projects_contents('project');
CREATE TRIGGER update_content_project_id_after_insert AFTER INSERT ON projects_contents
  FOR EACH ROW EXECUTE FUNCTION update_content_project_id();
CREATE TRIGGER update_content_project_id_after_update AFTER UPDATE OF project_id ON projects_contents
  FOR EACH ROW EXECUTE FUNCTION update_content_project_id();
CREATE TRIGGER null_out_content_project_id_on_delete AFTER DELETE ON projects_contents
  FOR EACH ROW EXECUTE FUNCTION update_content_project_id();
ALTER SEQUENCE comment_attachments_id_seq OWNED BY comment_attachments.id;
ALTER SEQUENCE comments_id_seq OWNED BY comments.id;
ALTER SEQUENCE custom_views_metrics_aggregations_id_seq OWNED BY custom_views_metrics_aggregations.id;
ALTER SEQUENCE customized_views_id_seq OWNED BY customized_views.id;
ALTER SEQUENCE data_alerts_id_seq OWNED BY data_alerts.id;
ALTER SEQUENCE data_alerts_recipients_id_seq OWNED BY data_alerts_recipients.id;
ALTER SEQUENCE data_connections_id_seq OWNED BY data_connections.id;
ALTER SEQUENCE data_roles_id_seq OWNED BY data_roles.id;
ALTER SEQUENCE datasources_id_seq OWNED BY datasources.id;
ALTER SEQUENCE flow_drafts_id_seq OWNED BY flow_drafts.id;
ALTER SEQUENCE flow_input_steps_id_seq OWNED BY flow_input_steps.id;
ALTER SEQUENCE flow_output_steps_id_seq OWNED BY flow_output_steps.id;
ALTER SEQUENCE flow_runtime_owners_id_seq OWNED BY flow_runtime_owners.id;
ALTER SEQUENCE flows_id_seq OWNED BY flows.id;
ALTER SEQUENCE group_users_id_seq OWNED BY group_users.id;
ALTER SEQUENCE groups_id_seq OWNED BY groups.id;
ALTER SEQUENCE materialized_views_object_status_id_seq OWNED BY materialized_views_object_status.id;
ALTER SEQUENCE metrics_id_seq OWNED BY metrics.id;
ALTER SEQUENCE projects_contents_id_seq OWNED BY projects_contents.id;
ALTER SEQUENCE projects_id_seq OWNED BY projects.id;
ALTER SEQUENCE published_connections_id_seq OWNED BY published_connections.id;
ALTER SEQUENCE shared_views_id_seq OWNED BY shared_views.id;
ALTER SEQUENCE subscriptions_customized_views_id_seq OWNED BY subscriptions_customized_views.id;
ALTER SEQUENCE subscriptions_id_seq OWNED BY subscriptions.id;
ALTER SEQUENCE subscriptions_views_id_seq OWNED BY subscriptions_views.id;
ALTER SEQUENCE subscriptions_workbooks_id_seq OWNED BY subscriptions_workbooks.id;
ALTER SEQUENCE taggings_id_seq OWNED BY taggings.id;
ALTER SEQUENCE tags_id_seq OWNED BY tags.id;
ALTER SEQUENCE tasks_id_seq OWNED BY tasks.id;
ALTER SEQUENCE users_id_seq OWNED BY users.id;
ALTER SEQUENCE views_id_seq OWNED BY views.id;
ALTER SEQUENCE workbook_versions_id_seq OWNED BY workbook_versions.id;
ALTER SEQUENCE workbooks_id_seq OWNED BY workbooks.id;
