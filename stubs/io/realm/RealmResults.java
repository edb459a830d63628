/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Live, read-only result of RealmQuery.findAll. size() and get(i) always reflect the store as of
 * the last insert, delete or commit (the query is evaluated again when the store has changed);
 * an iterator walks a snapshot taken when it was created, so deleting while iterating is safe.
 * Adding, setting or removing through the list throws UnsupportedOperationException.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long rowsVersion;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(current())).iterator();
    }

    /** Results are evaluated on demand, so they are always loaded; returns true. */
    public boolean load() {
        current();
        return true;
    }

    /**
     * Deletes every object in these results from the store, inside the Realm's write transaction.
     * Returns true if anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        List<E> doomed = new ArrayList<>(current());
        realm.delete(doomed);
        return !doomed.isEmpty();
    }

    /** Like Realm's own results, these can't be read once their Realm instance is closed. */
    private List<E> current() {
        realm.checkOpen();
        Realm.Store store = realm.store();
        synchronized (store) {
            long version = store.version();
            if (rows == null || rowsVersion != version) {
                rows = query.evaluate(store.rows(query.modelClass()));
                rowsVersion = version;
            }
            return rows;
        }
    }
}
