// Makes the node's repository as the installer does, through the database maintenance service: a temporary PostgreSQL
// made by its initdb, started, given the roles, databases and migrations, stopped and moved into the pgsql service's
// data folder (DatabaseManagementHelper.runInitDbAndMigrations). Run as the node's account (initdb refuses root), with
// DATA_DIR set and the database maintenance service enabled, before the cluster controller starts the repository:
//   jshell --class-path "<package>/packages/lib.<version>/*" -R-Dport=<its port> -R-Dpgsql=pgsql_0.<version> <package>/node/initdb.jsh
{
    new com.elverel.service.helpers.DatabaseManagementHelper(Integer.getInteger("port"), System.getProperty("pgsql")).runInitDbAndMigrations();
    System.out.println("Repository made in the data folder of " + System.getProperty("pgsql"));
}
/exit
