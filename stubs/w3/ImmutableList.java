// Stand-in for the Play Billing client library's immutable list (not served by any registry
// here): a read-only copy of its items.
package w3;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImmutableList<E> extends AbstractList<E> {
    private final List<E> items;

    public ImmutableList(Collection<? extends E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public UnmodifiableListIterator<E> listIterator(int index) {
        return new UnmodifiableListIterator<>(items.listIterator(index));
    }
}
