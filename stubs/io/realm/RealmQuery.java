/*
 * Stand-in of Realm for the JVM build (Realm's native library does not load under Robolectric).
 * Holds only the members the app calls. Written from the app's callers, not from Realm's source.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions on one model class, evaluated against the stored objects by reading the named
 * fields by reflection (the field names as declared in the model, e.g. "packageName",
 * "isChecked"). Conditions are joined by AND; or() starts a new AND-group, so
 * a.or().b.c means a OR (b AND c). and() only reads better and changes nothing.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    /** OR of groups, each group an AND of conditions. */
    private final List<List<Condition>> groups = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value, boolean.class, Boolean.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqualTo(fieldName, value, int.class, Integer.class, long.class, Long.class,
                short.class, Short.class, byte.class, Byte.class);
    }

    public RealmQuery<E> or() {
        realm.checkOpen();
        if (groups.get(groups.size() - 1).isEmpty()) {
            throw new IllegalStateException("Missing left-hand side of OR");
        }
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> and() {
        realm.checkOpen();
        return this;
    }

    /** Sorts by one field; null values come first in ASCENDING order and last in DESCENDING. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        realm.checkOpen();
        if (sortOrder == null) {
            throw new IllegalArgumentException("Non-null 'sortOrder' required.");
        }
        Field field = findField(fieldName);
        Class<?> type = field.getType();
        if (!type.isPrimitive() && !Comparable.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type.getSimpleName()
                    + " cannot be used for sorting.");
        }
        this.sortField = field;
        this.sortOrder = sortOrder;
        return this;
    }

    /** Live results: they follow inserts, deletes and committed changes in the store. */
    public RealmResults<E> findAll() {
        checkQueryAllowed();
        return new RealmResults<>(realm, this);
    }

    /** The first matching object (after sorting, if sort was called), or null. */
    public E findFirst() {
        checkQueryAllowed();
        List<E> rows = evaluate(realm.store().rows(clazz));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Matching objects among rows (the stored objects of this class), sorted if asked. */
    List<E> evaluate(List<Object> rows) {
        List<E> matches = new ArrayList<>();
        for (Object row : rows) {
            if (matches(row)) {
                matches.add(clazz.cast(row));
            }
        }
        if (sortField != null) {
            final Field field = sortField;
            Comparator<E> comparator = new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable left = (Comparable) read(field, a);
                    Comparable right = (Comparable) read(field, b);
                    if (left == null || right == null) {
                        return left == right ? 0 : (left == null ? -1 : 1);
                    }
                    return left.compareTo(right);
                }
            };
            Collections.sort(matches, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return matches;
    }

    Class<E> modelClass() {
        return clazz;
    }

    private boolean matches(Object row) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> addEqualTo(String fieldName, Object value, Class<?>... acceptedTypes) {
        realm.checkOpen();
        Field field = findField(fieldName);
        boolean accepted = false;
        for (Class<?> type : acceptedTypes) {
            if (field.getType() == type) {
                accepted = true;
                break;
            }
        }
        if (!accepted) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is of type "
                    + field.getType().getSimpleName() + ", not comparable to "
                    + (value == null ? "null" : value.getClass().getSimpleName()));
        }
        if (value == null && field.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable.");
        }
        groups.get(groups.size() - 1).add(new Condition(field, value));
        return this;
    }

    private Field findField(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty 'fieldName' required.");
        }
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    private void checkQueryAllowed() {
        realm.checkOpen();
        if (!realm.configuration().isAllowQueriesOnUiThread() && Realm.isUiThread()) {
            throw new IllegalStateException("Queries on the UI thread have been disabled. They can be enabled by "
                    + "setting 'RealmConfiguration.Builder.allowQueriesOnUiThread(true)'.");
        }
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field '" + field.getName() + "'", e);
        }
    }

    private static final class Condition {
        private final Field field;
        private final Object value;

        Condition(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        boolean test(Object row) {
            Object actual = read(field, row);
            if (actual == null || value == null) {
                return actual == value;
            }
            if (actual instanceof Number && value instanceof Number) {
                return ((Number) actual).longValue() == ((Number) value).longValue();
            }
            return actual.equals(value);
        }
    }
}
