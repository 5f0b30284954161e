package com.elverel.model.repository.service.impl;

import com.elverel.model.repository.RepositoryDataId;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage contract used for migration. A false from get means not found, or not fully written, and
 * is reported rather than thrown.
 */
public interface IRepositoryStorage {

  /**
   * Writes the data of a repository item to the output argument.
   *
   * @param id The ID of the item to get.
   * @param os The output stream to write the data to.
   *
   * @return true if and only if the item was found in storage and all the data written out; false otherwise.
   */
  boolean get(RepositoryDataId id, OutputStream os);

  /**
   * Inserts an item in to storage.
   *
   * @param id The ID of the item.
   * @param is The input stream that has the data for the item.
   */
  void insert(RepositoryDataId id, InputStream is);

  /**
   * Deletes the data for a repository item.
   *
   * @param id The ID of the item to delete.
   */
  void delete(RepositoryDataId id);
}
