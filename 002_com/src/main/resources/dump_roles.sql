-- The roles of the repository's PostgreSQL (its own pg_ roles left out) that an external repository's backup keeps in
-- its metadata (pgsql.external.PostgresRole): one JSON array, null when there is none, printed alone by psql -t -A.
SELECT json_agg(json_build_object(
    'rolename', r.rolname, 'superuser', r.rolsuper, 'inherit', r.rolinherit, 'createrole', r.rolcreaterole,
    'createdb', r.rolcreatedb, 'canlogin', r.rolcanlogin, 'replication', r.rolreplication, 'connlimit', r.rolconnlimit,
    'validuntil', r.rolvaliduntil::text,
    'memberof', ARRAY(SELECT g.rolname FROM pg_auth_members m JOIN pg_roles g ON g.oid = m.roleid WHERE m.member = r.oid),
    'bypassrls', r.rolbypassrls, 'config', r.rolconfig, 'comment', shobj_description(r.oid, 'pg_authid')))
FROM pg_roles r
WHERE r.rolname !~ '^pg_';
