/*
 * Indexed iterator over a zzp list that takes its size from list.size() at construction and each
 * element from list.get(index).
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_common.zzp;

public final class ListIndexedIterator<E> extends IndexedIteratorBase<E> {
    public final zzp<E> list;

    public ListIndexedIterator(zzp<E> list, int position) {
        super(list.size(), position);
        this.list = list;
    }

    @Override
    public final E get(int position) {
        return this.list.get(position);
    }
}
