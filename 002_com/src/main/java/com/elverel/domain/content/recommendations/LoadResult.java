/*
 * Outcome of loading one resource, collected per distinct id by the parallel loader.
 */
package com.elverel.domain.content.recommendations;

enum LoadResult {
    SKIPPED,
    FAILED,
    SUCCESS
}
