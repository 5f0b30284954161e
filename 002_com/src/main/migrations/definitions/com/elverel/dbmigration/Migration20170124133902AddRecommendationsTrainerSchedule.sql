-- The hidden system schedule of the recommendations trainer, with SystemScheduleConstants' defaults (daily at 02:00,
-- priority 10), that the server settings read by name ("Recommendations Trainer Schedule") and update.
INSERT INTO schedules (id, created_at, updated_at, active, defined_by, hidden, lock_version, luid, name, priority,
  schedule_type, scheduled_action, start_at_minute, run_next_at)
VALUES (nextval('schedules_id_seq'), now(), now(), true, 0, true, 0, gen_random_uuid(), 'Recommendations Trainer Schedule',
  10, 1, 3, 120, date_trunc('day', now()) + interval '1 day 2 hours');
