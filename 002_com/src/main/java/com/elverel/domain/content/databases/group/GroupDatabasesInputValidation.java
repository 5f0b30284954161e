/*
 * Checks a collection of databases before they are grouped, throwing a DatabaseException with a
 * specific error code at the first rule broken. validate runs the checks in a fixed order: count
 * bounds, then one shared connection type, then that none is already grouped, then that embedded
 * and non-embedded databases are not mixed. The later checks stream over the collection without a
 * null test, so they rely on throwIfNoInput having rejected null first.
 */
package com.elverel.domain.content.databases.group;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.exceptions.DatabaseException;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class GroupDatabasesInputValidation
{

    /**
     * Source of the maximum group size, which is read again on every validation.
     */
    private final IAppConfig m_appConfig;

    public GroupDatabasesInputValidation(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    public void validate(Collection<IDatabase> databases) {
        throwIfNoInput(databases);
        throwIfExceedsGroupSizeLimit(databases);

        throwIfMultipleConnectionTypes(databases);
        throwIfContainsGroupedDatabase(databases);

        throwIfContainsEmbeddedAndNonEmbedded(databases);
    }

    private void throwIfNoInput(Collection<IDatabase> databases) {
        // Rejects null and collections of zero or one database, so every later check sees at least
        // two elements.
        if (databases == null || databases.size() <= 1) {
            throw new DatabaseException(DatabaseErrorCode.GROUP_DATABASES_MINIMUM_TWO_DATABASES, "At least two databases must be provided to be grouped.");
        }
    }

    private void throwIfExceedsGroupSizeLimit(Collection<IDatabase> databases) {
        // The limit is inclusive: with a configured value of 10, ten databases pass and eleven
        // throw. The null test keeps this method from failing on null if it is called on its own.
        if (databases != null && databases.size() > m_appConfig.getInt("databaseservice.max_group_size")) {
            throw new DatabaseException(DatabaseErrorCode.GROUP_DATABASES_MAX_DATABASES, "The max group size must be below the configured value databaseservice.max_group_size");
        }
    }

    private void throwIfMultipleConnectionTypes(Collection<IDatabase> databases) {
        final Set<String> uniqueConnectionTypes = databases.stream()
                .map(database -> database.getConnectionType())
                .collect(Collectors.toSet());

        // A set of size 1 means all databases share one connection type. For example, two postgres
        // databases and one mysql database give a set of two, which throws and lists both types in
        // the message.
        if (uniqueConnectionTypes.size() != 1) {
            throw new DatabaseException(DatabaseErrorCode.GROUP_DATABASES_MULTIPLE_CONNECTION_TYPES, String.format("All grouped databases must have the same" +
                    " connection type. The following connection types were provided %s", uniqueConnectionTypes));
        }
    }

    private void throwIfContainsGroupedDatabase(Collection<IDatabase> databases) {
        // A database counts as grouped if it is a group parent itself or already points to a
        // parent.
        final Set<IDatabase> groupedDatabases = databases.stream()
                .filter(database -> database.getIsGroupedParent() || database.getGroupedParentId() != null)
                .collect(Collectors.toSet());

        if (!groupedDatabases.isEmpty()) {
            throw new DatabaseException(DatabaseErrorCode.GROUP_DATABASES_INCLUDES_GROUPED_DATABASES, String.format("Unable to group databases that are already grouped. The following databases are already grouped %s", groupedDatabases));
        }
    }

    private void throwIfContainsEmbeddedAndNonEmbedded(Collection<IDatabase> databases) {
        long distinctEmbeddednessCount = databases.stream()
                .map(IDatabase::getIsEmbedded)
                .distinct()
                .count();
        // All embedded or all non-embedded gives one distinct value; any mix gives two and throws.
        if (distinctEmbeddednessCount != 1) {
            throw new DatabaseException(DatabaseErrorCode.GROUP_DATABASES_CONTAINS_EMBEDDED_AND_NONEMBEDDED_DATABASES, "Unable to group embedded and non-embedded databases together.");
        }
    }
}
