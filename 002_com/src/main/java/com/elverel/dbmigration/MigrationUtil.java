/*
 * Finds database migrations in jars and class directories and reads migration state from a
 * PostgreSQL database. getAvailableMigrations joins the migrations from the regular paths with
 * those from the prototype paths and keys them by number in a TreeMap, so they come out in
 * ascending order. Prototype migrations are wrapped in PrototypeDatabaseMigration. For each path,
 * Java migrations are classes in the package of IDatabaseMigration that are loaded and created
 * through a no-argument constructor. SQL migrations are .sql files under the same package path,
 * and each file's text becomes a SqlDatabaseMigration. getAppliedMigrations and
 * getNonSystemSchemas query a DataSource separately from the scanning methods.
 */
package com.elverel.dbmigration;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;

public final class MigrationUtil {
    /**
     * IDatabaseMigration lives in this same package, so migration classes and .sql files must sit
     * under this package; PACKAGE_PATH turns it into the slash form, com/elverel/dbmigration, used
     * for jar entries and directory lookups.
     */
    private static final String PACKAGE_NAME = IDatabaseMigration.class.getPackage().getName();
    private static final String PACKAGE_PATH = PACKAGE_NAME.replace('.', '/');
    private static final String EXTENSION_CLASS = ".class";
    private static final String EXTENSION_SQL = ".sql";

    private MigrationUtil() {

    }

    /**
     * @return A fixed, hard-coded set of the schemas declared for migrations.
     */
    public static Set<String> getDeclaredSchemas(){
       // A new mutable set is built on each call, so a caller that changes it does not affect
       // later calls.
       return new HashSet<>(Arrays.asList("extensions", "file_system_backup", "floweditor", "nlp", "public", "recommendations",
          "semantics", "tds_service", "webhooks", "messagebus", "hyper_service",
          "container_service", "credentials_service", "recycle", "allegro", "broadcast"));
    }

    /**
     * Duplicate versions collapse into one set element. A single value that does not parse as a
     * long fails the whole call rather than skipping that row.
     */
    public static Set<Long> getAppliedMigrations(DataSource dataSource) {
        Set<Long> ret = new HashSet<>();
        try (Connection connection = dataSource.getConnection()) {
            Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery("SELECT version FROM schema_migrations");
            while (rs.next()) {
                // Reading the column as a string and parsing it works for text and numeric columns
                // alike. A NULL version gives null here, and Long.parseLong(null) throws
                // NumberFormatException, which is reported as an invalid version.
                ret.add(Long.parseLong(rs.getString("version")));
            }
        } catch (SQLException e) {
            throw new MigrationException("Cannot get executed updates", e);
        } catch (NumberFormatException e) {
            throw new MigrationException("Found invalid version in database", e);
        }
        return ret;
    }

    /**
     * @return The names of all schemas in the database. This will <b>not</b>
     * include system schemas, i.e. those starting with `pg_` and `information_schema`.
     */
    public static Set<String> getNonSystemSchemas(DataSource dataSource){
        // The !~ regular-expression operator and pg_catalog are PostgreSQL-specific. The ORDER BY
        // order is not kept because rows are collected into a HashSet.
        String queryString = "SELECT nspname AS name_of_schema" +
                " FROM pg_catalog.pg_namespace" +
                " WHERE nspname !~ '^pg_'" +
                " AND nspname <> 'information_schema'" +
                " ORDER BY name_of_schema;";

        final Set<String> nonSystemSchemas = new HashSet<>();
        try (final Connection connection = dataSource.getConnection();
             final Statement statement = connection.createStatement();
             final ResultSet rs = statement.executeQuery(queryString)){
            while (rs.next()){
                nonSystemSchemas.add(rs.getString("name_of_schema"));
            }
        }catch (SQLException e){
            throw new MigrationException("Cannot execute validation of declared schemas", e);
        }
        return nonSystemSchemas;
    }

    /**
     * Gets the jar where the given class is defined
     *
     * @return The path to the jar containing the given class.
     */
    public static Path getDefiningJar(Class<?> cls) throws MigrationException{
        try {
            // For a class loaded from a classes directory, the location is that directory rather
            // than a jar; findJavaMigrations and findSqlMigrations accept both forms.
            return Paths.get(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new MigrationException("Cannot find defining jar for class " + cls.getName(), e);
        }
    }

    /**
     * @return A <b>TreeMap</b> that contains all DB migrations found in the
     * given jars and prototype jars, keyed by migration number. Those migrations must be in the
     * {@link #PACKAGE_NAME} folder located under the root of the jar.
     */
    public static SortedMap<Long, IDatabaseMigration> getAvailableMigrations(Collection<Path> jars, Collection<Path> prototypeJars){
        final SortedMap<Long, IDatabaseMigration> ret = new TreeMap<>();

        getAvailableMigrationStream(jars, prototypeJars)
                .forEach(m -> {
                    // Regular and prototype migrations feed the same map, so a number that appears
                    // in both also counts as a duplicate and aborts the whole call.
                    if(ret.keySet().contains(m.getNumber())){
                        throw new MigrationException("Duplicate Migration: " + m.getNumber());
                    }
                    ret.put(m.getNumber(), m);
                });
        return ret;
    }

    public static Stream<IDatabaseMigration> getAvailableMigrationStream(Collection<Path> paths, Collection<Path> prototypeJarPaths){
        // Regular paths come first in the stream. Prototype migrations are wrapped so they report
        // themselves as idempotent with no table-lock limit, while their number and other settings
        // are delegated.
        return Stream.concat(
                getAvailableMigrationsFromPaths(paths),
                getAvailableMigrationsFromPaths(prototypeJarPaths).map(m -> new PrototypeDatabaseMigration(m))
        );
    }

    private static Stream<IDatabaseMigration> getAvailableMigrationsFromPaths(Collection<Path> migrationPaths){
        // A null collection counts as empty, so either argument of getAvailableMigrationStream may
        // be null.
        if(migrationPaths == null){
            return Stream.of();
        }

        // For each path, its Java migrations come before its SQL migrations. Both scans of a path
        // run fully when flatMap reaches that path.
        return migrationPaths.stream().flatMap(path -> Stream.concat(
            findJavaMigrations(path).stream(),
            findSqlMigrations(path).stream()
        ));
    }

    private static Collection<IDatabaseMigration> findJavaMigrations(final Path path){
        final File asFile = path.toFile();

        // The parent loader is tried first, so a class it can already see is not loaded from this
        // path. The loader stays open, so migrations can load further classes from it while running.
        try {
            URLClassLoader childClassLoader = new URLClassLoader(
                        new URL[] { asFile.toURI().toURL()},
                        MigrationUtil.class.getClassLoader());

            // A regular file is taken to be a jar. A path that is neither a file nor a directory,
            // such as one that does not exist, is rejected.
            if (!asFile.isFile()) {
                if (asFile.isDirectory()) {
                    // Only direct children of the package directory are scanned; a directory
                    // without it holds none. "Foo.class" becomes PACKAGE_NAME + ".Foo". Nested
                    // classes such as "Foo$1.class" are loaded as well and then dropped by the filter.
                    return Arrays.stream(Objects.requireNonNullElse(new File(asFile, PACKAGE_PATH).listFiles(), new File[0]))
                                 .filter(file -> file.getName().endsWith(EXTENSION_CLASS))
                                 .map(file -> PACKAGE_NAME + "." + file.getName().substring(0, file.getName().lastIndexOf('.')))
                                 .map(className -> loadClass(className, childClassLoader))
                                 .filter(c -> IDatabaseMigration.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
                                 .<IDatabaseMigration>map(MigrationUtil::instantiateClass)
                                 .collect(Collectors.toList());
                } else {
                    throw new IllegalArgumentException("Provided path does not point to a jar file or a directory:" + path);
                }
            }
            try (final JarFile jar = new JarFile(asFile)) {
                // Only classes directly in the package are taken: com/elverel/dbmigration/V1.class
                // matches, while com/elverel/dbmigration/sub/V2.class is excluded by the check for
                // a further slash. Interfaces count as abstract, so IDatabaseMigration itself is
                // filtered out.
                return jar.stream()
                          .map(ZipEntry::getName)
                          .filter(entryName -> entryName.startsWith(PACKAGE_PATH + "/") && entryName.indexOf('/', PACKAGE_PATH.length() + 1) < 0 && entryName.endsWith(EXTENSION_CLASS))
                          .map(entryName -> entryName.substring(0, entryName.lastIndexOf('.')).replace('/', '.'))
                          .map(className -> loadClass(className, childClassLoader))
                          .filter(c -> IDatabaseMigration.class.isAssignableFrom(c) && !Modifier .isAbstract(c.getModifiers()))
                          .<IDatabaseMigration>map(MigrationUtil::instantiateClass)
                          .collect(Collectors.toList());
            } catch (IOException e) {
               throw new MigrationException("Cannot introspect jar " + path, e);
            }
        } catch (MalformedURLException e) {
            // File.toURI always gives an absolute file URI, and a malformed URL is reported as a
            // bad argument.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Unlike findJavaMigrations, any path that is not a directory is opened as a jar here without
     * a file check.
     */
    private static Collection<IDatabaseMigration> findSqlMigrations(Path path){
        final File asFile = path.toFile();

        if(asFile.isDirectory()){
            // Only direct children of the package directory are read. The file's own name, without
            // directories, becomes the migration name.
            return Arrays.stream(Objects.requireNonNullElse(new File(asFile, PACKAGE_PATH).listFiles(), new File[0]))
                    .filter(file -> file.getName().endsWith(EXTENSION_SQL))
                    .map(file -> {
                        try {
                            // Files are read as UTF-8. An IOException is wrapped unchecked because
                            // the lambda cannot throw it.
                            return new SqlDatabaseMigration(file.getName(), FileUtils.readFileToString(file, StandardCharsets.UTF_8));
                        } catch (IOException ex) {
                            throw new RuntimeException(ex);
                        }
                    })
                    .collect(Collectors.toList());
        }

        try(JarFile jar = new JarFile(asFile)){
            return jar.stream()
                    .filter(entry -> entry.getName().startsWith(PACKAGE_PATH) && entry.getName().endsWith(EXTENSION_SQL))
                    .map(entry -> new SqlDatabaseMigration(getFileName(entry), readJarEntry(jar, entry)))
                    .collect(Collectors.toList());
        }catch (IOException e){
            throw new MigrationException("Cannot introspect jar: " + path, e);
        }
    }

    private static <T> T uncheckedCast(Object input){
        // Generics are erased, so this cast does no check at run time.
        return (T)input;
    }

    private static Class<?> loadClass(String className, ClassLoader child) {
        try{
            // Initialisation is true, so static initializers run for every class in the package
            // that matches the name filter, including classes that later turn out not to be
            // migrations.
            return Class.forName(className, true, child);
        } catch (ClassNotFoundException e) {
            throw new MigrationException("Cannot load class:" + className, e);
        }
    }

    private static <T> T instantiateClass(Class<?> c){
        try{
            // This needs an accessible no-argument constructor. Class.newInstance rethrows any
            // exception that constructor throws unchanged, so only the two caught exceptions are
            // wrapped.
            return MigrationUtil.<Class<T>>uncheckedCast(c).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new MigrationException("Cannot instantiate class: " + c.getName(), e);
        }
    }

    private static String getFileName(JarEntry entry){
        final String name = entry.getName();
        // The directory part is removed: a/b/c.sql gives c.sql. A name without a slash is returned
        // whole, because lastIndexOf gives -1 and substring starts at 0.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    private static String readJarEntry(JarFile jar, JarEntry entry){
        try(Scanner s = new Scanner(jar.getInputStream(entry), StandardCharsets.UTF_8.name())){
            // An empty entry has no token, so an empty string is returned for it.
            return s.useDelimiter("\\A").hasNext() ? s.next() : ""; //Load whole InputStream by using a regex that matches only the start of stream.
        } catch (IOException e) {
            throw new MigrationException("Cannot read sql entry: " + entry.getName(), e);
        }
    }
}
