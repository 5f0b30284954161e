-- The repository's schema signature: the recorded migrations between their markers, then every column (with its
-- type and nullability) and every index of the repository's own schemas. Run by psql, tab-separated and unaligned.
\qecho MIGRATION_START
SELECT version FROM public.schema_migrations ORDER BY version;
\qecho MIGRATION_END
SELECT table_schema, table_name, column_name, data_type, udt_name, is_nullable
  FROM information_schema.columns
 WHERE table_schema NOT IN ('pg_catalog', 'information_schema', 'pg_toast')
 ORDER BY table_schema, table_name, column_name;
SELECT schemaname, tablename, indexname, indexdef
  FROM pg_catalog.pg_indexes
 WHERE schemaname NOT IN ('pg_catalog', 'information_schema', 'pg_toast')
 ORDER BY schemaname, tablename, indexname;
