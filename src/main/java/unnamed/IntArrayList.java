/*
 * Stores ints in a plain int array whose length is the capacity and whose first size slots are the
 * elements, boxing only at the List methods. Mutators call ensureIsMutable first, so the shared
 * EMPTY instance, frozen in the static block, rejects changes. addInt grows by half plus one,
 * while addAll from another IntArrayList copies raw array blocks and leaves other collections to
 * the superclass. set changes no size and leaves modCount alone.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzia;
import com.google.android.gms.internal.measurement.zzie;
import com.google.android.gms.internal.measurement.zzig;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * A growable list of primitive ints backed by an int array.
 */
public final class IntArrayList extends ProtobufAbstractList implements RandomAccess, zzie, NonBoxingCollection {
    /**
     * Shared by every emptyList() caller, which is why it is frozen before anyone can reach it.
     */
    public static final IntArrayList EMPTY;

    static {
        IntArrayList intList = new IntArrayList(new int[0], 0);
        EMPTY = intList;
        intList.makeImmutable();
    }

    /**
     * Only indices below size are elements; the rest of the array is spare room.
     */
    public int[] array;
    public int size;

    public IntArrayList() {
        this(new int[10], 0);
    }

    /**
     * Adopts the given array without copying, so size must not exceed ints.length.
     */
    public IntArrayList(int[] ints, int size) {
        array = ints;
        this.size = size;
    }

    public void addInt(int element) {
        ensureIsMutable();
        if (size == array.length) {
            // Grows to size*3/2+1: 10 becomes 16, and the +1 lets a zero-length array grow to 1.
            int[] newArray = new int[((size * 3) / 2) + 1];
            System.arraycopy(array, 0, newArray, 0, size);
            array = newArray;
        }

        array[size++] = element;
    }

    @Override
    public boolean add(Object o) {
        // A null or non-Integer argument throws on the cast or unboxing.
        addInt((Integer) o);
        return true;
    }

    @Override
    public void add(int index, Object element) {
        int value = (Integer) element;
        ensureIsMutable();
        // index may equal size, which appends.
        if (index < 0 || index > this.size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
        if (this.size < array.length) {
            // No need to create a new array. We simply need to shift [index, size) over by 1 to make room for the new entry
            System.arraycopy(array, index, array, index + 1, size - index);
        } else {
            // Otherwise, create a new array and copy the first index elements, insert the new element followed by the remaining
            // [index, size) old elements
            int[] newArray = new int[((size * 3) / 2) + 1];
            System.arraycopy(array, 0, newArray, 0, index);
            System.arraycopy(array, index, newArray, index + 1, size - index);
            array = newArray;
        }

        array[index] = value;
        size++;
        modCount++;
    }

    @Override
    public boolean addAll(Collection objects) {
        ensureIsMutable();
        zzia.b(objects);
        if (!(objects instanceof IntArrayList)) {
            return super.addAll(objects);
        }
        IntArrayList list = (IntArrayList) objects;
        if (list.size == 0) {
            return false;
        }
        // Headroom before int overflow: with size at MAX_VALUE-5, adding 6 throws here instead of
        // wrapping newSize negative.
        int overflow = Integer.MAX_VALUE - size;
        if (overflow < list.size) {
            // We can't actually represent a list this large.
            throw new OutOfMemoryError();
        }
        int newSize = size + list.size;
        if (newSize > array.length) {
            // Grows to exactly newSize, leaving no spare room.
            array = Arrays.copyOf(array, newSize);
        }
        // Adding a list to itself also works, since list.array is then the grown array and its
        // first size slots land after them.
        System.arraycopy(list.array, 0, array, size, list.size);
        size = newSize;
        modCount++;
        return true;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        ensureIsMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }

        // Shifts [toIndex, size) down to fromIndex: size 5, removing [1,3) moves elements 3 and 4
        // into slots 1 and 2, leaving size 3.
        System.arraycopy(array, toIndex, array, fromIndex, size - toIndex);
        size -= (toIndex - fromIndex);
        modCount++;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntArrayList)) {
            // Lists of other types are compared by the superclass.
            return super.equals(o);
        }

        IntArrayList other = (IntArrayList) o;
        if (size != other.size) {
            return false;
        }

        // Only the first size slots are compared, so spare capacity never affects equality.
        final int[] arr = other.array;
        for (int i = 0; i < size; i++) {
            if (array[i] != arr[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Object get(int index) {
        return getInt(index);
    }

    @Override
    public int hashCode() {
        // Same formula as List.hashCode, since an Integer's hash is its value, so this matches
        // equal lists of boxed ints.
        int result = 1;
        for (int i = 0; i < size; i++) {
            result = (31 * result) + array[i];
        }
        return result;
    }

    @Override
    public int indexOf(Object element) {
        // Null and non-Integer values are never found.
        if (!(element instanceof Integer)) {
            return -1;
        }
        int unboxedElement = (Integer) element;
        int size = size();
        for (int i = 0; i < size; i++) {
            if (array[i] == unboxedElement) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object remove(int index) {
        ensureIsMutable();
        checkIndex(index);
        int value = array[index];
        // Removing the last element needs no shift.
        if (index < size - 1) {
            System.arraycopy(array, index + 1, array, index, size - index - 1);
        }
        size--;
        modCount++;
        return value;
    }

    @Override
    public Object set(int index, Object element) {
        int value = (Integer) element;
        ensureIsMutable();
        checkIndex(index);
        int previousValue = array[index];
        array[index] = value;
        return previousValue;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public zzig zza(int capacity) {
        return zzb(capacity);
    }

    @Override
    public zzie zzb(int capacity) {
        // The copy must hold every element: size 4 with capacity 3 throws, capacity 8 gives 4
        // spare slots in a new array.
        if (capacity < size) {
            throw new IllegalArgumentException();
        }

        return new IntArrayList(Arrays.copyOf(array, capacity), size);
    }

    public int getInt(int index) {
        checkIndex(index);
        return array[index];
    }

    public static IntArrayList emptyList() {
        return EMPTY;
    }

    @Override
    public boolean contains(Object element) {
        return indexOf(element) != -1;
    }

    public void checkIndex(int index) {
        // Valid indices run from 0 to size-1; spare capacity is never readable.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
    }

    public String outOfBoundsMessage(int index) {
        int size = this.size;
        StringBuilder result = new StringBuilder(35);
        result.append("Index:").append(index).append(", Size:").append(size);
        return result.toString();
    }
}
