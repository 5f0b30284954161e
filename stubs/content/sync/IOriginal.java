// Stand-in for the content synchronization interfaces of an outside library that no served package
// provides (the package the project's imports name). Only the members the project calls or
// implements. Kept under stubs/content/sync; javac takes the package from the declaration below.
package tableau.content.sync;

/**
 * An item of the original (source of truth) side: its sync id and the token of its current state.
 */
public interface IOriginal {
    long getSyncId();

    String getSyncToken();
}
