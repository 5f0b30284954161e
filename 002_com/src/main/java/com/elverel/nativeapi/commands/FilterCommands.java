/*
 * Fetches the children of a filter field on a sheet, narrowed by a search query and level. It
 * builds a TabSrv FilterShowChildren command through the Parameters builder and sends it with the
 * injected worker. It then deserializes one named parameter of the result into a presentation
 * model.
 */
package com.elverel.nativeapi.commands;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.nativeapi.presmodels.FilterShowChildrenResponsePresModel;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.nativeapi.util.PresModelParameter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FilterCommands implements IFilterCommands
{
  @Autowired
  public FilterCommands(IVizqlWorker vizqlWorker)
  {
    m_worker = vizqlWorker;
  }

  @Override
  public FilterShowChildrenResponsePresModel filterShowChildren(VqlSessionId sessionId, String sheetName, String fieldId, int searchLevel, String searchQuery)
  {

    // Each add call keys its value by the minified name of a numeric document parameter id, so the
    // names on the wire come from the DocParams table.
    Parameters bld = Parameters.builder(sessionId, CommandNamespace.TabSrv, CommandName.FilterShowChildren);
    bld.add(ParamName.getDocParamMinified(2734), sheetName);
    bld.add(ParamName.getDocParamMinified(2128), fieldId);
    // searchLevel is added as an int, not as text, unlike the other three values.
    bld.add(ParamName.getDocParamMinified(3272), searchLevel);
    bld.add(ParamName.getDocParamMinified(2137), searchQuery);

    VizqlWorkerCommand.CommandResult cmdResult = m_worker.invokeCommandInternal(bld.build());
    // Only the result parameter whose minified id is 6596 is read; the command name is passed in
    // its string form alongside it.
    return CommandResultDeserializer.extract(cmdResult, ParamName.getDocParamMinified(6596), new PresModelParameter(true), CommandName.FilterShowChildren.toString());
  }

  private final IVizqlWorker m_worker;
}
