/*
 * Marker interface for personal-space authorizables; it adds nothing beyond IAuthorizable.
 */
package com.elverel.domain.content.personalspace;

import com.elverel.domain.content.IAuthorizable;

public interface IPersonalSpaceAuthorizable extends IAuthorizable {
}
