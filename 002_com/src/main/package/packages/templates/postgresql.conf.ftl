# Settings of the repository's PostgreSQL, rendered by the pgsql control app into its config folder
# (postgres -D <config folder>); config["key"] is a key of the service's workgroup.yml.
data_directory = '${config["pgsql.data.dir"]}'
listen_addresses = 'localhost'
port = ${config["pgsql0.port"]?c}
unix_socket_directories = '${config["pgsql.data.dir"]}'
max_connections = 100
