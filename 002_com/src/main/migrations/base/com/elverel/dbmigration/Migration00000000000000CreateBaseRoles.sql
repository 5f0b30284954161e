-- setting(runningPrivileged, true)
-- The roles that the in-tree migrations grant to, and the helper functions that they call to make roles and
-- memberships, to grant a role a schema's objects and to move a table aside, made by the repository's
-- administrator and run with its rights, so that the application user's migrations can call them.
CREATE FUNCTION public.create_role(role_name varchar(50)) RETURNS void AS $$
BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = role_name) THEN
    EXECUTE format('CREATE ROLE %I NOLOGIN', role_name);
  END IF;
END $$ LANGUAGE plpgsql SECURITY DEFINER;
CREATE FUNCTION public.grant_membership_in_role_to_role(cult_role varchar(50), member_role varchar(50)) RETURNS void AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM pg_roles WHERE rolname = cult_role) AND EXISTS (SELECT 1 FROM pg_roles WHERE rolname = member_role) THEN
    EXECUTE format('GRANT %I TO %I', cult_role, member_role);
  END IF;
END $$ LANGUAGE plpgsql SECURITY DEFINER;
CREATE FUNCTION public.revoke_membership_in_role_from_role(cult_role varchar(50), member_role varchar(50)) RETURNS void AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM pg_roles WHERE rolname = cult_role) AND EXISTS (SELECT 1 FROM pg_roles WHERE rolname = member_role) THEN
    EXECUTE format('REVOKE %I FROM %I', cult_role, member_role);
  END IF;
END $$ LANGUAGE plpgsql SECURITY DEFINER;
CREATE FUNCTION public.move_table_to_recyclebin(schema_name varchar, table_name varchar) RETURNS void AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM pg_tables t WHERE t.schemaname = schema_name AND t.tablename = table_name) THEN
    EXECUTE format('ALTER TABLE %I.%I RENAME TO %I', schema_name, table_name, schema_name || '_' || table_name);
    EXECUTE format('ALTER TABLE %I.%I SET SCHEMA recycle', schema_name, schema_name || '_' || table_name);
  END IF;
END $$ LANGUAGE plpgsql SECURITY DEFINER;
CREATE FUNCTION public.grant_permissions_on_objects_and_set_defalts_to_role(role_name varchar(50), schemaname varchar(50)) RETURNS void AS $$
BEGIN
  IF EXISTS (SELECT 1 FROM pg_namespace WHERE nspname = schemaname) THEN
    EXECUTE format('GRANT ALL PRIVILEGES ON SCHEMA %I TO %I', schemaname, role_name);
    EXECUTE format('GRANT ALL ON ALL TABLES IN SCHEMA %I TO %I', schemaname, role_name);
    EXECUTE format('GRANT ALL ON ALL SEQUENCES IN SCHEMA %I TO %I', schemaname, role_name);
    EXECUTE format('ALTER DEFAULT PRIVILEGES IN SCHEMA %I GRANT ALL ON TABLES TO %I', schemaname, role_name);
    EXECUTE format('ALTER DEFAULT PRIVILEGES IN SCHEMA %I GRANT ALL ON SEQUENCES TO %I', schemaname, role_name);
  END IF;
END $$ LANGUAGE plpgsql SECURITY DEFINER;
SELECT public.create_role('readonly');
SELECT public.create_role('tableau');
SELECT public.create_role('tbladminviews');
