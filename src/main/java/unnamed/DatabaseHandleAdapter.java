/*
 * Adapts a database to the handler interface by forwarding each call: SQL is passed to the
 * database's prepare, readiness means the database is open, and a native pointer comes from the
 * database looked up by name.
 */
package unnamed;

/**
 * Exposes a {@link Database} through the {@link DatabaseHandler} interface.
 */
public class DatabaseHandleAdapter implements DatabaseHandler {

  public final Database database;

  public DatabaseHandleAdapter(Database database) {
    this.database = database;
  }

  @Override
  public Statement prepare(String sql) {
    return database.prepare(sql);
  }

  @Override
  public boolean isReady() {
    return database.isOpen();
  }

  @Override
  public long getNativePointer(String databaseName) {
    return database.getDatabase(databaseName).getNativePtr();
  }
}
