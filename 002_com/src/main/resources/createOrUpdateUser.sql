-- The session function that db.maintenance.operations.impl.UserOperationHelper.createOrUpdateUser
-- creates and then calls with its ten values, in this order: user name, password (NULL: unchanged),
-- whether a password is required, login, roles to grant, superuser, createdb, createrole, inherit,
-- bypassrls. A NULL option is left as it is. The role is created when pg_roles lacks it and
-- altered otherwise.
CREATE OR REPLACE FUNCTION pg_temp.createOrUpdateUser(
    uname varchar,
    passwd varchar,
    requirePassword boolean,
    canLogin boolean,
    roles varchar[],
    isSuperuser boolean,
    canCreateDb boolean,
    canCreateRole boolean,
    inherits boolean,
    bypassRls boolean
) RETURNS VOID
AS $$
    DECLARE
        userExists boolean;
        options text = '';
    BEGIN
        IF requirePassword AND passwd IS NULL THEN
            RAISE EXCEPTION 'A password is required for role %', uname;
        END IF;
        userExists = EXISTS (SELECT 1 FROM pg_roles r WHERE r.rolname = uname);

        IF passwd IS NOT NULL THEN
            options = options || ' PASSWORD ' || quote_literal(passwd);
        END IF;
        IF canLogin IS NOT NULL THEN
            options = options || CASE WHEN canLogin THEN ' LOGIN' ELSE ' NOLOGIN' END;
        END IF;
        IF isSuperuser IS NOT NULL THEN
            options = options || CASE WHEN isSuperuser THEN ' SUPERUSER' ELSE ' NOSUPERUSER' END;
        END IF;
        IF canCreateDb IS NOT NULL THEN
            options = options || CASE WHEN canCreateDb THEN ' CREATEDB' ELSE ' NOCREATEDB' END;
        END IF;
        IF canCreateRole IS NOT NULL THEN
            options = options || CASE WHEN canCreateRole THEN ' CREATEROLE' ELSE ' NOCREATEROLE' END;
        END IF;
        IF inherits IS NOT NULL THEN
            options = options || CASE WHEN inherits THEN ' INHERIT' ELSE ' NOINHERIT' END;
        END IF;
        IF bypassRls IS NOT NULL THEN
            options = options || CASE WHEN bypassRls THEN ' BYPASSRLS' ELSE ' NOBYPASSRLS' END;
        END IF;

        IF NOT userExists THEN
            EXECUTE 'CREATE ROLE ' || quote_ident(uname) || options;
        ELSIF options <> '' THEN
            EXECUTE 'ALTER ROLE ' || quote_ident(uname) || options;
        END IF;

        IF array_length(roles, 1) > 0 THEN
            EXECUTE 'GRANT ' || array_to_string(ARRAY(SELECT quote_ident(unnest(roles))), ',')
                    || ' TO ' || quote_ident(uname);
        END IF;
    END;
$$ LANGUAGE plpgsql;
