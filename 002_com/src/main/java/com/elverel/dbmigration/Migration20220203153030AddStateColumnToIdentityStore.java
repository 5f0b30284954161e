package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20220203153030AddStateColumnToIdentityStore extends AbstractDatabaseMigration
{
    /**
     * Runs outside a transaction (see below), so each statement commits alone. Between each index
     * drop and its replacement, uniqueness on those columns is not enforced.
     */
    @Override
    protected void migrate(Statement st) throws SQLException {

        //Add nullable state_id column to id__ad_identity_stores.
        st.execute("ALTER TABLE public.id__ad_identity_stores ADD COLUMN IF NOT EXISTS state_id SMALLINT;");
        // SET DEFAULT applies only to later inserts, so rows already present are set to the
        // default state explicitly below. A null state_id passes the foreign key check.
        st.execute("COMMENT ON COLUMN id__ad_identity_stores.state_id IS 'Foreign key for state of identity'");
        //Set default state.
        st.execute("ALTER TABLE public.id__ad_identity_stores ALTER COLUMN state_id SET DEFAULT 1;");
        st.execute("UPDATE public.id__ad_identity_stores SET state_id = 1 WHERE state_id IS NULL;");
        //Adding foreign key constraint on state_id.
        st.execute("ALTER TABLE public.id__ad_identity_stores ADD CONSTRAINT id__ad_identity_stores_state_id_fkey FOREIGN KEY (state_id) REFERENCES public.id__identity_store_identity_states (id) MATCH SIMPLE ON UPDATE CASCADE;");
        // drop not null constraint for sam_account_name.
        st.execute("ALTER TABLE public.id__ad_identity_stores ALTER COLUMN sam_account_name DROP NOT NULL;");
        //Drop existing index.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.id__ad_identity_store_instance_id_sam_account_name_fqdn_idx;");
        //Create unique index including new FK.
        st.execute("CREATE UNIQUE INDEX IF NOT EXISTS id__ad_identity_store_instance_id_sam_account_name_fqdn_state_idx ON public.id__ad_identity_stores(instance_id, sam_account_name, fqdn, state_id);");
        //Drop existing index.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.id__ad_identity_store_instance_id_upn_idx;");
        //Create new unique index.
        st.execute("CREATE UNIQUE INDEX IF NOT EXISTS id__ad_identity_store_instance_id_upn_state_idx ON public.id__ad_identity_stores(instance_id, upn, state_id);");
        // -------------------------------------------- Tables for LDAP identity store -------------------------------
        //Add nullable state_id column to id__ldap_identity_stores.
        st.execute("ALTER TABLE public.id__ldap_identity_stores ADD COLUMN IF NOT EXISTS state_id SMALLINT;");
        st.execute("COMMENT ON COLUMN id__ldap_identity_stores.state_id IS 'Foreign key for state of identity'");
        //Set default state.
        st.execute("ALTER TABLE public.id__ldap_identity_stores ALTER COLUMN state_id SET DEFAULT 1;");
        st.execute("UPDATE public.id__ldap_identity_stores SET state_id = 1 WHERE state_id IS NULL;");
        //Adding foreign key constraint on state_id.
        st.execute("ALTER TABLE public.id__ldap_identity_stores ADD CONSTRAINT id__ldap_identity_stores_state_id_fkey FOREIGN KEY (state_id) REFERENCES public.id__identity_store_identity_states (id) MATCH SIMPLE ON UPDATE CASCADE;");
        // Nulls count as distinct in unique indexes, so with distinguished_name or state_id null,
        // two rows like (7, 'x', null) never conflict.
        st.execute("ALTER TABLE public.id__ldap_identity_stores ALTER COLUMN distinguished_name DROP NOT NULL;");
        //Drop existing index.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.id__ldap_identity_store_instance_id_distinguished_name_idx;");
        //Create unique index including new FK.
        st.execute("CREATE UNIQUE INDEX IF NOT EXISTS id__ldap_identity_store_instance_id_distinguished_name_state_idx ON public.id__ldap_identity_stores(instance_id, distinguished_name, state_id);");
    }

    /**
     * False because DROP INDEX CONCURRENTLY is refused inside a transaction block. The ADD
     * CONSTRAINT steps have no IF NOT EXISTS, so a rerun stops there.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return  false;
    }
}
