/*
 * Declares how databases are published from a file for a site and a HyperDatabaseKind, deleted
 * once unused, and looked up by id, name or a collection of ids.
 */
package com.elverel.domain.hyper;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

public interface IHyperDatabaseService {

    /**
     * Publishes a database from the file at the given path.
     */
    IHyperDatabase publishDatabase(int siteId, Path path, HyperDatabaseKind databaseKind);

    /**
     * Publishes like the three-argument form but also takes a second file path.
     */
    IHyperDatabase publishDatabase(int siteId, Path path, HyperDatabaseKind databaseKind, Path secondaryDatabasePath);

    void deleteDatabaseIfUnused(IHyperDatabase database);

    IHyperDatabase findById(int id);

    IHyperDatabase findByName(String name);

    List<IHyperDatabase> findByIds(Collection<Integer> databaseIds);


}
