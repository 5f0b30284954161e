// Makes the repository through the database maintenance service's own Thrift calls: createRolesAndDatabases, then
// applyMigrations, on the PostgreSQL of pgsql.host/pgsql.port (an empty identity names that external repository).
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
var transport = new TSocket("127.0.0.1", Integer.parseInt(System.getProperty("databasemaintenance.port")));
transport.open();
var client = new DatabaseMaintenance.Client(new TBinaryProtocol(transport));
int rc = 1;
try {
    client.completeCreateRolesAndDatabases(client.createRolesAndDatabases(""), 300000);
    client.completeApplyMigrations(client.applyMigrations(""), 1800000);
    System.out.println("Repository made and migrated");
    rc = 0;
} catch (Exception e) {
    e.printStackTrace();
}
/exit rc
