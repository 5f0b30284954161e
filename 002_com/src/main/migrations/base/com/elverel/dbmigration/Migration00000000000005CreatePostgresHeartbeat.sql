-- The heartbeat of the repository's PostgreSQL: the cluster controller's monitor of the active instance sets
-- last_update of row 1 on each check, and reads it back (cluster.postgres.instance.monitor).
CREATE TABLE IF NOT EXISTS postgres_heartbeat (
  id integer PRIMARY KEY,
  last_update timestamp without time zone
);
INSERT INTO postgres_heartbeat (id, last_update) VALUES (1, current_timestamp) ON CONFLICT (id) DO NOTHING;
