package com.elverel.pgsql.actions;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.pgsql.PgsqlBackupMetadata;
import com.elverel.pgsql.PgsqlUtils;
import com.elverel.pgsql.actions.postrestore.AnalyzeDatabaseAction;
import com.elverel.pgsql.actions.postrestore.CleanContentUsageRestoreAction;
import com.elverel.pgsql.actions.postrestore.RemoveTemporaryUserRestoreAction;
import com.elverel.pgsql.actions.prerestore.CreateTemporaryUserRestoreAction;
import com.elverel.pgsql.actions.prerestore.GrantRoleRestoreAction;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class responsible for returning the list of restore actions.
 */
public class PostgresRestoreActionFactory {
    private static final Logger LOGGER =
        LoggerFactory.getLogger(PostgresRestoreActionFactory.class);
    private final IAppConfig m_appConfig;
    private final PgsqlUtils m_pgsqlUtils;
    private final RepositoryUserInfoReader m_userInfoReader;

    public PostgresRestoreActionFactory(IAppConfig appConfig,
                                        RepositoryUserInfoReader userInfoReader,
                                        PgsqlUtils utils) {
        m_appConfig = appConfig;
        m_userInfoReader = userInfoReader;
        m_pgsqlUtils = utils;
    }

    /**
     * Returns a list of actions to be done before restoring postgres from a backup.
     * @param targetFlavor flavor of the repository being restored into
     * @param backupMetadata metadata of the backup being restored
     * @return the pre-restore actions
     */
    public List<IPostgresRestoreAction> getPreRestoreAction(
            RepositoryFlavor targetFlavor,
            PgsqlBackupMetadata backupMetadata) {
        // Looked up for every target flavor, though only the RDS target branch below uses it.
        IBasicRepositoryUserInfo targetAdmin = m_userInfoReader.getUserInfoForFlavor(StandardRepositoryUser.ADMIN,
                                                                                     targetFlavor);
        RepositoryFlavor sourceFlavor = backupMetadata.getSourceRepositoryFlavor();
        LOGGER.info(
            "Getting pre-restore actions for target flavor {}, source flavor {}",
            targetFlavor, sourceFlavor);
        List<IPostgresRestoreAction> actions = new ArrayList<>();

        // Do appropriate actions given the source flavor
        switch (sourceFlavor) {
        // Source actions are added before target actions, so they come first in the returned list.
        // Sources other than RDS and Azure add nothing here.
        case RDS:
            actions.add(new CreateTemporaryUserRestoreAction(
                "rdsadmin", m_pgsqlUtils));
            break;

        case AZURE:
            actions.add(new CreateTemporaryUserRestoreAction(
                "azure_pg_admin", m_pgsqlUtils));
            break;

        default:
            break;
        }

        // Do appropriate actions given the target flavor
        switch (targetFlavor) {
        // Only an RDS target gets lo_owner granted to its admin. Every other target adds no
        // action.
        case RDS:
            actions.add(new GrantRoleRestoreAction(
                "lo_owner", targetAdmin.getUsername(), m_pgsqlUtils));
            break;

        default:
            break;
        }

        return actions;
    }

    /**
     * Returns a list of actions needed to be done after restoring postgres from the backup.
     * @param targetFlavor flavor of the repository being restored into
     * @param backupMetadata metadata of the backup being restored
     * @return the post-restore actions
     */
    public List<IPostgresRestoreAction> getPostRestoreActions(
            RepositoryFlavor targetFlavor,
            PgsqlBackupMetadata backupMetadata) {
        RepositoryFlavor sourceFlavor = backupMetadata.getSourceRepositoryFlavor();
        LOGGER.info(
            "Getting post-restore actions for target flavor {}, source flavor {}",
            targetFlavor, sourceFlavor);
        List<IPostgresRestoreAction> actions = new ArrayList<>();

        // Added for every source flavor, even when no pre-restore user was created. It always
        // comes first, ahead of the flag-controlled actions.
        actions.add(new RemoveTemporaryUserRestoreAction(m_pgsqlUtils));
        // Feature flags are read on each call, so the list reflects the configuration at the time
        // it is built.
        if (FeatureFlags.isFeatureFlagSet(m_appConfig,
                "AnalyzeDBOnRestore")) {
            actions.add(new AnalyzeDatabaseAction(m_pgsqlUtils));
        }

        if (FeatureFlags.isFeatureFlagSet(m_appConfig,
                "ExtractRefreshPause")) {
            actions.add(new CleanContentUsageRestoreAction(m_pgsqlUtils));
        }

        return actions;
    }
}
