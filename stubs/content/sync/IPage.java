// Stand-in for the content synchronization interfaces of an outside library that no served package
// provides (the package the project's imports name). Only the members the project calls or
// implements. Kept under stubs/content/sync; javac takes the package from the declaration below.
package tableau.content.sync;

import java.util.List;

/**
 * One page of a paged listing; next() fetches the page after it.
 */
public interface IPage<T> {
    boolean hasNext();

    List<T> items();

    IPage<T> next();
}
