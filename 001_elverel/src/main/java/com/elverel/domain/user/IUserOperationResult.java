/*
 * Carries the user an operation produced, with its integer result codes.
 */
package com.elverel.domain.user;

import java.util.List;

public interface IUserOperationResult {
  IUser getUser();
  List<Integer> getResultCodes();
}
