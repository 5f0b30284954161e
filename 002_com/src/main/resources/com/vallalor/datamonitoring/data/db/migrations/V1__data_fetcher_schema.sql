-- The tables the data fetching jobs of Data Monitoring write and read (see the serializers and
-- reapers of com.elverel.recommendations.datamonitoring). Primary keys are UUIDs made by the database.
CREATE SCHEMA IF NOT EXISTS datamonitoring_data;

CREATE TABLE IF NOT EXISTS datamonitoring_data.views (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    view_luid uuid NOT NULL,
    view_id integer NOT NULL,
    site_luid uuid NOT NULL,
    site_id integer NOT NULL,
    worksheet_id uuid NOT NULL,
    CONSTRAINT unq_views_view_luid_site_luid_worksheet_id UNIQUE (view_luid, site_luid, worksheet_id)
);
CREATE INDEX IF NOT EXISTS idx_views_site_id ON datamonitoring_data.views (site_id);

CREATE TABLE IF NOT EXISTS datamonitoring_data.view_layouts (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    view_fkey uuid NOT NULL REFERENCES datamonitoring_data.views (pkey) ON DELETE CASCADE,
    time timestamp NOT NULL,
    encoded_fields jsonb
);

CREATE TABLE IF NOT EXISTS datamonitoring_data.view_changes (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    view_fkey uuid NOT NULL REFERENCES datamonitoring_data.views (pkey) ON DELETE CASCADE,
    time timestamp NOT NULL,
    type text NOT NULL,
    CONSTRAINT unq_view_changes_view_time_type UNIQUE (view_fkey, time, type)
);

CREATE TABLE IF NOT EXISTS datamonitoring_data.run_history (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    view_fkey uuid NOT NULL REFERENCES datamonitoring_data.views (pkey) ON DELETE CASCADE,
    time timestamp NOT NULL
);
CREATE INDEX IF NOT EXISTS idx_run_history_view_time ON datamonitoring_data.run_history (view_fkey, time);

CREATE TABLE IF NOT EXISTS datamonitoring_data.marks (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    view_fkey uuid NOT NULL REFERENCES datamonitoring_data.views (pkey) ON DELETE CASCADE,
    dimensions jsonb NOT NULL,
    measure_name text NOT NULL,
    CONSTRAINT unq_marks_view_fkey_dimensions_measure_name UNIQUE (view_fkey, dimensions, measure_name)
);

CREATE TABLE IF NOT EXISTS datamonitoring_data.mark_values (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    mark_fkey uuid NOT NULL REFERENCES datamonitoring_data.marks (pkey) ON DELETE CASCADE,
    time timestamp NOT NULL,
    value double precision
);
CREATE INDEX IF NOT EXISTS idx_mark_values_mark_time ON datamonitoring_data.mark_values (mark_fkey, time);

CREATE TABLE IF NOT EXISTS datamonitoring_data.monitored_sheets (
    view_luid uuid NOT NULL,
    view_id integer NOT NULL,
    site_luid uuid NOT NULL,
    site_id integer NOT NULL,
    time_last_ranked timestamp NOT NULL,
    PRIMARY KEY (view_luid, site_luid)
);

CREATE TABLE IF NOT EXISTS datamonitoring_data.df_job_history (
    pkey uuid PRIMARY KEY DEFAULT gen_random_uuid(),
    view_luid uuid NOT NULL,
    view_id integer NOT NULL,
    site_luid uuid NOT NULL,
    site_id integer NOT NULL,
    status text NOT NULL,
    started_at timestamp NOT NULL,
    completed_at timestamp
);

CREATE TABLE IF NOT EXISTS datamonitoring_data.active_sites (
    site_id integer PRIMARY KEY
);

-- The job history of every site, which the system failure check (JobHistorySerializer) reads without a site.
CREATE OR REPLACE VIEW datamonitoring_data.cross_site_df_job_history AS SELECT * FROM datamonitoring_data.df_job_history;
