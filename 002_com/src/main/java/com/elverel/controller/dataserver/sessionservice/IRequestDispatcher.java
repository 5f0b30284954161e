/*
 * Declares dispatch, taking a DispatchActionType with Parameters, and getResults; both return a
 * DataServiceReply.
 */
package com.elverel.controller.dataserver.sessionservice;

import com.elverel.controller.dataserver.DataServiceReply;

public interface IRequestDispatcher 
{	
	DataServiceReply getResults(Parameters params);
		
	DataServiceReply dispatch(final DispatchActionType actionErl, final Parameters params);
}
