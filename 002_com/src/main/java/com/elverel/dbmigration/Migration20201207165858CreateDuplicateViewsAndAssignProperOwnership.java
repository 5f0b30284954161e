/*
 * For each listed view in public, copies its definition into a view named site_restricted plus the
 * view name, comments it with a SUPPRESS_DOC_OUTPUT marker and makes role tbladminviews its owner.
 * When the connected user is tblwgadmin, extra grants are made before the loop and narrowed after
 * it. For any other user, both of those steps are skipped.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

public class Migration20201207165858CreateDuplicateViewsAndAssignProperOwnership extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        setupToEnsureAzureWorks(st);

        // Each name starts with an underscore, so the copy of _users becomes
        // public.site_restricted_users and the source is read as public._users.
        List<String> viewNamesNeedingProperOwnership = Arrays.asList("_http_requests",
                "_sites",
                "_users",
                "_sessions",
                "_views_stats",
                "_workbooks",
                "_background_tasks",
                "_datasources",
                "_datasources_stats");

        for (String viewName : viewNamesNeedingProperOwnership) {
            duplicateAndAssignProperOwnership(st, viewName);
        }

        cleanupAzureSetup(st);
    }


    /**
     * Compares current_user with tblwgadmin ignoring case. The setup step and the cleanup step
     * each query it again rather than sharing a cached result.
     */
    private boolean shouldRunExtraSteps(Statement st) throws SQLException {
        String userRequiringExtraSteps = "tblwgadmin";
        ResultSet rs = st.executeQuery("select current_user;");
        rs.next();
        String user = rs.getString(1);

        return userRequiringExtraSteps.equalsIgnoreCase(user);
    }

    private void setupToEnsureAzureWorks(Statement st) throws SQLException {
        if (!shouldRunExtraSteps(st)) {
            return;
        }
        // The connected admin user needs membership in tbladminviews and rights on the
        // public schema to hand ownership of the duplicated views over to tbladminviews.
        st.execute("GRANT tbladminviews to tblwgadmin");
        st.execute("GRANT ALL on schema public to tbladminviews");
    }

    /**
     * Runs after every view is duplicated and owned. It takes back the full schema rights granted
     * in setup and leaves tbladminviews with USAGE on public plus membership in single_site_rls.
     */
    private void cleanupAzureSetup(Statement st) throws SQLException {
        if (!shouldRunExtraSteps(st)) {
            return;
        }

        st.execute("REVOKE ALL on schema public from tbladminviews");
        st.execute("GRANT USAGE on schema public to tbladminviews");
        st.execute("GRANT single_site_rls to tbladminviews");
    }

    /**
     * Reads the source view's SQL text with pg_get_viewdef and recreates it under the new name.
     * CREATE OR REPLACE lets a rerun overwrite an existing copy, as long as PostgreSQL accepts the
     * column list as compatible.
     */
    private void duplicateAndAssignProperOwnership(Statement st, String viewName) throws SQLException {
        final String originalViewName = String.format("'public.%s'", viewName);
        ResultSet rs = st.executeQuery(String.format("select pg_get_viewdef(%s::regclass::oid)", originalViewName));
        rs.next();
        String viewQuery = rs.getString(1);

        st.execute(String.format("CREATE OR REPLACE VIEW public.site_restricted%s AS %s", viewName, viewQuery));
        // The copy's comment wraps the source view's comment, or a fallback text, between the
        // SUPPRESS_DOC_OUTPUT marker and an Admin Views note, quoted with dollar quotes.
        st.execute(String.format("COMMENT ON VIEW public.site_restricted%s IS $$SUPPRESS_DOC_OUTPUT %s (for use by Admin Views only).$$",
                viewName,
                getViewComment(st, viewName)));
        st.execute(String.format("ALTER VIEW public.site_restricted%s OWNER TO tbladminviews", viewName));
    }

    /**
     * obj_description returns null for an uncommented view, which yields text such as "Duplicate
     * of view _users".
     */
    private String getViewComment(Statement st, String viewName) throws SQLException {
        ResultSet rs = st.executeQuery(String.format("select obj_description('public.%s'::regclass::oid)", viewName));
        String comment = rs.next() ? rs.getString(1) : null;
        if (comment != null) {
            return comment;
        } else {
            // The original view has no comment
            return String.format("Duplicate of view %s", viewName);
        }
    }

    @Override
    public boolean isGlobalMigration() {
        return false;
    }

    public boolean isRunningPrivileged() {
        return true;
    }
}
