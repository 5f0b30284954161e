package com.elverel.db.maintenance.operations;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elverel.service.repository.user.IRepositoryUserInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Interface representing an object that operates on a tableau repository.
 */
public interface ITableauRepository extends AutoCloseable {
    /**
     * Sets up tableau's repository: creates the initial roles, databases and standard extensions.
     */
    void initializeRepository();

    /**
     * Recreates the relationshipdb. Failed steps are retried with failsafe.
     *
     * This method will throw a RuntimeException upon failing to recreate.
     */
    void recreateRelationshipDatabase();

    /**
     * Updates the roles in the database with the given roles.
     * @param roles a set of roles to update or to create if they do not exist.
     * @throws SQLException if failed to update roles.
     * @throws IOException if there is error reading configuration.
     */
    void updateBaseRoles(Set<IRepositoryUserInfo> roles) throws SQLException, IOException;

    /**
     * Sets up base roles for tableau.
     * @throws SQLException if there was database problem while updating the roles.
     * @throws IOException if io error reading configuration.
     */
    void setupBaseRoles() throws SQLException, IOException;

    /**
     * Updates the login roles.
     * @throws JsonProcessingException if there is error parsing configuration into json.
     * @throws SQLException if there is error updating the roles.
     * @throws IOException if there is error reading configuration.
     */
    void updateLoginRoles() throws SQLException, JsonProcessingException, IOException;

    /**
     * Disables login for the given roles.
     * @param rolesToDisable roles to disable.
     * @throws SQLException if there is error disabling roles.
     * @throws IOException if io error reading configuration.
     */
    void disableLoginForRoles(List<String> rolesToDisable) throws SQLException, IOException;
}
