// Stand-in for the Play Billing client library's read-only list iterator (not served by any
// registry here).
package w3;

import java.util.ListIterator;

public class UnmodifiableListIterator<E> implements ListIterator<E> {
    private final ListIterator<E> inner;

    public UnmodifiableListIterator(ListIterator<E> inner) {
        this.inner = inner;
    }

    @Override
    public boolean hasNext() {
        return inner.hasNext();
    }

    @Override
    public E next() {
        return inner.next();
    }

    @Override
    public boolean hasPrevious() {
        return inner.hasPrevious();
    }

    @Override
    public E previous() {
        return inner.previous();
    }

    @Override
    public int nextIndex() {
        return inner.nextIndex();
    }

    @Override
    public int previousIndex() {
        return inner.previousIndex();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(E item) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(E item) {
        throw new UnsupportedOperationException();
    }
}
