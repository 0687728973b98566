/*
 * Keeps the registry of entity classes behind the provider. Each class found in the given package
 * gets a table generator, and its table name is registered as a URI path under the authority. A
 * URI is later resolved to that generator, which yields the table name or entity class, and the
 * same generator list drives creating and dropping all tables. The registry is filled inside the
 * constructor, so createDatabaseTableGenerator is called before any subclass constructor body
 * runs.
 */
package ru.raltenor.base.providers;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.utils.SystemUtils;

public abstract class Entities {
    public EntityRegistry registry;

    public abstract DatabaseTableGenerator createDatabaseTableGenerator(Class cls);

    public Entities(Context context, String pkgName, String authority) {
        // The registry must exist before scanning, because every class found is added to it.
        registry = new EntityRegistry(authority);
        addAllFromPackage(context, pkgName);
    }

    public void add(Class entityClass) {
        registry.add(entityClass);
    }

    public void addAllFromPackage(Context context, String pkgName) {
        // Classes are registered in the order SystemUtils returns them, which fixes both their URI
        // codes and the order in which tables are created and dropped.
        for (Class cls : SystemUtils.findClasses(context, pkgName, DatabaseTable.class)) {
            add(cls);
        }
    }

    public void createTables(SQLiteDatabase db) throws SQLException {
        for (DatabaseTableGenerator tableGenerator : registry.getDatabaseTableGenerators()) {
            db.execSQL(tableGenerator.createTableIfNotExists());
        }
    }

    public void dropTables(SQLiteDatabase db) throws SQLException {
        for (DatabaseTableGenerator tableGenerator : registry.getDatabaseTableGenerators()) {
            db.execSQL(tableGenerator.dropTableIfExist());
        }
    }

    public @Nullable
    String getTableName(Uri uri) {
        DatabaseTableGenerator databaseTableGenerator = registry.getGenerator(uri);
        // Null when the URI matches no registered table path.
        return databaseTableGenerator != null ? databaseTableGenerator.getTableName() : null;
    }

    public @Nullable
    Class getEntityClass(Uri uri) {
        DatabaseTableGenerator databaseTableGenerator = registry.getGenerator(uri);
        return databaseTableGenerator != null ? databaseTableGenerator.getEntityClass() : null;
    }

    public class EntityRegistry {
        public List<Class> entityClasses = new ArrayList<Class>();
        public List<DatabaseTableGenerator> generators = new ArrayList<DatabaseTableGenerator>();
        public UriMatcher uriMatcher;
        public String authority;

        public EntityRegistry(String authority) {
            this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            this.authority = authority;
        }

        public void add(Class entityClass) {
            DatabaseTableGenerator tableGenerator = createDatabaseTableGenerator(entityClass);
            // The match code equals the index the class is about to get in both lists, because
            // size is read before the adds; e.g. the first class, with table name users, registers
            // authority/users as code 0, which getGenerator(Uri) turns back into
            // generators.get(0).
            uriMatcher.addURI(authority, tableGenerator.getTableName(), entityClasses.size());
            entityClasses.add(entityClass);
            generators.add(tableGenerator);
        }

        public List<DatabaseTableGenerator> getDatabaseTableGenerators() {
            return generators;
        }

        public DatabaseTableGenerator getGenerator(Class entityClass) {
            // A class that was never added gives index -1, and get then throws
            // IndexOutOfBoundsException.
            return generators.get(entityClasses.indexOf(entityClass));
        }

        public @Nullable
        DatabaseTableGenerator getGenerator(Uri uri) {
            // UriMatcher compares the whole path, so only a path equal to a table name resolves; a
            // path with an extra id segment gives NO_MATCH.
            int index = uriMatcher.match(uri);
            return index != UriMatcher.NO_MATCH ? generators.get(index) : null;
        }
    }

}
