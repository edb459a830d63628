/*
 * A growable list of primitive longs, backed by a long array and a count, where only the first
 * size slots hold entries. The boxed List methods (add, get, set, remove) unbox and work on the
 * array directly. Every mutating method calls ensureMutable first, so the shared EMPTY instance,
 * made immutable in the static block, rejects changes. When the array is full, it grows to
 * size*3/2+1. addAll copies the array directly when given another LongArrayList and passes any
 * other collection to the base class.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class LongArrayList extends MutableListBase<Long> implements RandomAccess, LongList, PrimitiveList {
    /**
     * Shared zero-length instance returned by empty(); it is frozen once the static block has run.
     */
    public static final LongArrayList EMPTY;
    public long[] values;
    public int size;

    static {
        LongArrayList longArrayList = new LongArrayList(new long[0], 0);
        EMPTY = longArrayList;
        // Freezing happens after construction, so the constructor itself never passes through
        // ensureMutable.
        longArrayList.makeImmutable();
    }

    public LongArrayList() {
        // The default capacity is 10 slots, holding no entries yet.
        this(new long[10], 0);
    }

    /**
     * The given array becomes the backing store and is not copied; size must not exceed
     * values.length or later reads overrun it.
     */
    public LongArrayList(long[] values, int size) {
        this.values = values;
        this.size = size;
    }

    public static LongArrayList empty() {
        return EMPTY;
        }

    @Override
    public boolean add(Long value) {
        addLong(value);
        return true;
    }
    @Override
    public void add (int index, Long value) {
        // Unboxing comes before ensureMutable, so a null value fails with a NullPointerException
        // even on a frozen list.
        long longValue = value;
        ensureMutable();
        // index == size is allowed and appends at the end.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(index));
        }
        // With spare room, the tail from index onward shifts right by one in place.
        if (size < values.length) {
            System.arraycopy(values, index, values, index + 1, size - index);
        } else {
            // When full, a larger array is built with a one-slot gap at index; for example, size
            // 10 grows to 10*3/2+1 = 16 slots.
            long[] newValues = new long[size*3/2 + 1];
            System.arraycopy(values, 0, newValues, 0, index);
            System.arraycopy(values, index, newValues, index + 1, size - index);
            values = newValues;
        }
        values[index] = longValue;
        size++;
        modCount++;
    }
    @Override
    public  boolean addAll(Collection<? extends Long> collection) {
        ensureMutable();
        ListSupport.checkNotNull(collection);
        if (!(collection instanceof LongArrayList)) {
            return super.addAll(collection);
        }
        LongArrayList list = (LongArrayList) collection;
        int i = list.size;
        if (i == 0) {
            return false;
        }

        int i2 = this.size;
        // Guards against int overflow of the combined size; for example, with this.size =
        // Integer.MAX_VALUE and one incoming element, this check fails and OutOfMemoryError is
        // thrown.
        if (Integer.MAX_VALUE - i2 >= i) {
            int i3 = i2 + i;
            long[] lArr = this.values;
            // Grows to exactly the combined size, leaving no spare capacity.
            if (i3 > lArr.length) {
                this.values = Arrays.copyOf(lArr, i3);
            }
            System.arraycopy(list.values, 0, this.values, this.size, list.size);
            this.size = i3;
            this.modCount++;
            return true;
        }
        throw new OutOfMemoryError();
    }

    @Override
    public  boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override
    public  boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparison with any other kind of list goes to the base class; LongArrayList pairs are
        // compared element by element.
        if (!(obj instanceof LongArrayList)) {
            return super.equals(obj);
        }
        LongArrayList list = (LongArrayList) obj;
        if (this.size != list.size) {
            return false;
        }
        long[] lArr = list.values;
        // Only the first size slots are compared, so differing unused capacity does not affect
        // equality.
        for (int i = 0; i < this.size; i++) {
            if (this.values[i] != lArr[i]) {
                return false;
            }
        }
        return true;
    }

    public void addLong(long j) {
        ensureMutable();
        int i = this.size;
        long[] lArr = this.values;
        // Growth example: with 10 entries in 10 slots, the new array has 16 slots.
        if (i == lArr.length) {
            int i2 = ((i * 3) / 2) + 1;
            long[] jArr = new long[i2];
            System.arraycopy(lArr, 0, jArr, 0, i);
            this.values = jArr;
        }
        long[] lArr2 = this.values;
        int i3 = this.size;
        this.size = i3 + 1;
        lArr2[i3] = j;
    }
    @Override
    public long getLong(int i) {
        ensureIndexInRange(i);
        return this.values[i];
    }
    @Override
    public Long get(int i) {
        return Long.valueOf(getLong(i));
    }
    @Override
    public int indexOf(Object obj) {
        // Only Long matches, so contains(Integer.valueOf(5)) is false even when 5L is stored.
        if (!(obj instanceof Long)) {
            return -1;
        }
        long longValue = ((Long) obj).longValue();
        int i = this.size;
        for (int i2 = 0; i2 < i; i2++) {
            if (this.values[i2] == longValue) {
                return i2;
            }
        }
        return -1;
    }
    @Override
    public LongList mutableCopyWithCapacity(int i) {
        // The requested capacity must hold every current entry; any extra slots in the copy are
        // zero.
        if (i < this.size) {
            throw new IllegalArgumentException();
        }
        return new LongArrayList(Arrays.copyOf(this.values, i), this.size);
    }
    @Override
    public Long remove(int i) {
        ensureMutable();
        ensureIndexInRange(i);
        long[] lArr = this.values;
        long j = lArr[i];
        int i2 = this.size;
        // Removing the last element needs no shift; otherwise the entries after i move left by
        // one.
        if (i < i2 - 1) {
            System.arraycopy(lArr, i + 1, lArr, i, (i2 - i) - 1);
        }
        this.size--;
        this.modCount++;
        return Long.valueOf(j);
    }
    @Override
    public void removeRange(int i, int i2) {
        ensureMutable();
        // Only the order of the bounds is checked here. Example: size 5 and range [1,3) copies
        // entries 3 and 4 into slots 1 and 2, leaving size 3.
        if (i2 < i) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }

        long[] jArr = this.values;
        System.arraycopy(jArr, i2, jArr, i, this.size - i2);
        this.size -= i2 - i;
        this.modCount++;
        }

    public String makeOutOfBoundsExceptionMessage(int i) {
        return "Index:" + i + ", Size:" + this.size;
    }

    public void ensureIndexInRange(int i) {
        // Valid indices run from 0 to size-1; an empty list rejects every index.
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsExceptionMessage(i));
        }
    }
    @Override
    public  int hashCode() {
        // This follows the List hashCode recurrence (start at 1, multiply by 31 and add each
        // element's hash), so an empty list hashes to 1.
        int i = 1;
        for (int i2 = 0; i2 < this.size; i2++) {
            i = (i * 31) + ListSupport.hashLong(this.values[i2]);
        }
        return i;
        }
    @Override
    public Long set(int i, Long l) {
        // set replaces a value without changing the structure, so modCount stays the same.
        long longValue = l.longValue();
        ensureMutable();
        ensureIndexInRange(i);
        long[] lArr = this.values;
        long j = lArr[i];
        lArr[i] = longValue;
        return Long.valueOf(j);
    }

    @Override
    public int size() {
        return size;
    }
}
