/*
 * An empty class with no fields or methods of its own.
 */
package com.elverel.domain.export;

public class MappingFile {
}
