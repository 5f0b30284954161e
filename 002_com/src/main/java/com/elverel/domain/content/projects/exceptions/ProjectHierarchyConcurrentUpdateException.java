/*
 * Domain exception for a failed change to the project hierarchy. Each constructor passes its error
 * code, description and cause straight to DomainException, which is not shown, so the combination
 * chosen decides what DomainException records.
 */
package com.elverel.domain.content.projects.exceptions;

import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;

/**
 * thrown when an error occurs attempting to modify the project hierarchy
 */
public class ProjectHierarchyConcurrentUpdateException extends DomainException
{
	public ProjectHierarchyConcurrentUpdateException()
	{
		super();
	}

	public ProjectHierarchyConcurrentUpdateException(IErrorCode error)
	{
		super(error);
	}

	public ProjectHierarchyConcurrentUpdateException(IErrorCode error, String failureDescription)
	{
		super(error, failureDescription);
	}

	public ProjectHierarchyConcurrentUpdateException(IErrorCode error, String failureDescription, Throwable cause)
	{
		super(error, failureDescription, cause);
	}

	public ProjectHierarchyConcurrentUpdateException(IErrorCode error, Throwable cause)
	{
		super(error, cause);
	}
}
