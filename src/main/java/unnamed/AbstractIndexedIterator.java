/*
 * Bidirectional list iterator over indexes 0 to size. A subclass supplies get(index) and this base
 * keeps a single cursor: next() reads at the cursor and then advances, previous() steps back and
 * then reads, and both throw NoSuchElementException past the ends.
 */
package unnamed;

import com.google.android.gms.internal.vision.zzde;
import com.google.android.gms.internal.vision.zzez;

import java.util.NoSuchElementException;

public abstract class AbstractIndexedIterator<E> extends zzez<E> {

    public final int size;
    /**
     * The cursor sits between elements. With size 3 and position 1, next() returns get(1) and
     * leaves 2, and a following previous() returns get(1) again.
     */
    public int position;

    public abstract E get(int index);

    public AbstractIndexedIterator(int size, int position) {
        zzde.zzb(position, size);
        this.size = size;
        this.position = position;
    }

    @Override
    public final boolean hasNext() {
        return this.position < size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.position > 0;
    }

    @Override
    public final E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        } else {
            return this.get(this.position++);
        }
    }

    @Override
    public final int nextIndex() {
        return this.position;
    }

    @Override
    public final E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        } else {
            return this.get(--this.position);
        }
    }

    @Override
    public final int previousIndex() {
        return this.position - 1;
    }
}
