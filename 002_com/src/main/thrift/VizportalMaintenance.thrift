// The maintenance service of the web application (api.support.ThriftController): it rebuilds the
// search index on request. Only what the callers use is declared.

namespace java com.elverel.vizportal.endpoint

service VizportalMaintenanceService {
  void rebuildSearchIndex()
}
