/*
 * Package-private enum naming four kinds of extract-related worker.
 */
package com.elverel.domain.extracts.workers;

enum ExtractWorkerType {
  ExtractEncryptionWorker,
  ExtractsWorker,
  CreateExtractsWebAuthWorker,
  HyperDataUpdateWorker
}
