/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory Realm. Every configuration path (Context files directory + name) has one store that
 * all instances opened with that configuration share, so rows written through one instance are
 * read through any other, on any thread. A store keeps the caller's own model instances, one list
 * per model class in insertion order; nothing is copied, so a stored object is its own "managed"
 * object and field changes made on it are what later queries see. Robolectric gives each test a
 * fresh files directory, so each test starts with an empty store.
 *
 * Writes must run inside a transaction of the instance used, as in Realm. cancelTransaction
 * undoes the inserts and deletes made by that transaction; field changes made on stored objects
 * are not undone. Transactions of different instances are not isolated from each other.
 */
public class Realm implements Closeable {

    /** Body of executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;
    private boolean inTransaction;
    /** Net inserts and deletes of the open transaction, for cancelTransaction. */
    private final Set<Object> addedInTransaction = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final List<Object> removedInTransaction = new ArrayList<>();

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Records the application Context whose files directory names the stores. Calling it again
     * with the same directory changes nothing; a different directory (a new Robolectric test)
     * drops the default configuration, which belonged to the old directory.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = appContext.getFilesDir();
        synchronized (LOCK) {
            if (filesDir != null && !filesDir.equals(dir)) {
                defaultConfiguration = null;
            }
            applicationContext = appContext;
            filesDir = dir;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    /**
     * Opens the default configuration's store; without setDefaultConfiguration that is
     * "default.realm" in the files directory. Each call returns a new instance, and close() closes
     * only that instance.
     */
    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
            RealmConfiguration configuration = defaultConfiguration;
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getPath(), store);
            }
            return new Realm(configuration, store);
        }
    }

    /** Files directory recorded by init; RealmConfiguration.Builder places its store there. */
    static File filesDirectory() {
        synchronized (LOCK) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            return filesDir;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        addedInTransaction.clear();
        removedInTransaction.clear();
    }

    /** Ends the transaction; queries made after it see the field changes made during it. */
    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        addedInTransaction.clear();
        removedInTransaction.clear();
        store.touch();
    }

    /** Ends the transaction, removing what it inserted and putting back what it deleted. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.removeAll(addedInTransaction);
        for (Object object : removedInTransaction) {
            store.add(object);
        }
        addedInTransaction.clear();
        removedInTransaction.clear();
        store.touch();
    }

    /**
     * Runs the body inside a transaction and commits it; if the body throws, the transaction is
     * cancelled and the exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        if (!configuration.isAllowWritesOnUiThread() && isUiThread()) {
            throw new IllegalStateException("Running transactions on the UI thread has been disabled. "
                    + "It can be enabled by setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            if (inTransaction) {
                commitTransaction();
            }
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Without a primary key, an object already in the store (the same instance) counts as the
     * update and stays where it is; any other object is inserted. Returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        write(object);
        return object;
    }

    /** Same as copyToRealmOrUpdate, without the return value. */
    public void insertOrUpdate(RealmObject object) {
        write(object);
    }

    /** Inserts each object; one already in the store is left as it is. */
    public void insert(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        for (RealmObject object : objects) {
            write(object);
        }
    }

    /** Removes every object of every class from the store. */
    public void deleteAll() {
        checkInTransaction();
        recordRemoved(store.clear());
    }

    /**
     * Detached copies of stored objects, field by field: changes made on a copy do not reach the
     * store, and a copy stays readable after this instance is closed.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        try {
            for (E object : objects) {
                @SuppressWarnings("unchecked")
                E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
                for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(copy, field.get(object));
                        }
                    }
                }
                copies.add(copy);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return copies;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes this instance; a transaction still open is cancelled first. */
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    private void write(RealmObject object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (store.add(object) && !removeIdentity(removedInTransaction, object)) {
            addedInTransaction.add(object);
        }
    }

    /** Called by RealmResults.deleteAllFromRealm. */
    void delete(Collection<?> objects) {
        checkInTransaction();
        recordRemoved(store.removeAll(objects));
    }

    /** An object inserted and deleted in the same transaction needs no undo. */
    private void recordRemoved(List<Object> removed) {
        for (Object object : removed) {
            if (!addedInTransaction.remove(object)) {
                removedInTransaction.add(object);
            }
        }
    }

    private static boolean removeIdentity(List<Object> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    Store store() {
        return store;
    }

    RealmConfiguration configuration() {
        return configuration;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static boolean isUiThread() {
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper != null && mainLooper.getThread() == Thread.currentThread();
    }

    /**
     * The rows of one configuration. version changes on every insert, delete and commit, so a
     * RealmResults knows when to evaluate its query again.
     */
    static final class Store {
        private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
        private final Set<Object> members = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        private long version;

        /** Adds the object at the end of its class's list; false if it is already stored. */
        synchronized boolean add(Object object) {
            if (!members.add(object)) {
                return false;
            }
            List<Object> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            table.add(object);
            version++;
            return true;
        }

        /** Removes the given objects (by identity) and returns the ones that were stored. */
        synchronized List<Object> removeAll(Collection<?> objects) {
            List<Object> removed = new ArrayList<>();
            Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            for (Object object : objects) {
                if (object != null && members.remove(object)) {
                    doomed.add(object);
                    removed.add(object);
                }
            }
            if (!doomed.isEmpty()) {
                for (List<Object> table : tables.values()) {
                    table.removeIf(doomed::contains);
                }
                version++;
            }
            return removed;
        }

        /** Removes everything and returns what was stored. */
        synchronized List<Object> clear() {
            List<Object> removed = new ArrayList<>();
            for (List<Object> table : tables.values()) {
                removed.addAll(table);
            }
            tables.clear();
            members.clear();
            version++;
            return removed;
        }

        synchronized void touch() {
            version++;
        }

        synchronized long version() {
            return version;
        }

        /** A copy of the stored objects of one class, in insertion order. */
        synchronized List<Object> rows(Class<?> clazz) {
            List<Object> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }
    }
}
