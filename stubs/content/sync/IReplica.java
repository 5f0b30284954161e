// Stand-in for the content synchronization interfaces of an outside library that no served package
// provides (the package the project's imports name). Only the members the project calls or
// implements. Kept under stubs/content/sync; javac takes the package from the declaration below.
package tableau.content.sync;

/**
 * An item of the replica side: its sync id, the token of the state it was copied from, and the
 * schema version it was written with.
 */
public interface IReplica {
    String getSyncToken();

    long getSyncId();

    int getSchemaVersion();
}
