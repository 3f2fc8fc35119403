/*
 * An immutable set stored as an open-addressing hash table whose size is a power of two, probed
 * linearly. construct removes duplicates from the first n array slots in place, building the table
 * and summing element hash codes, then returns a singleton, a smaller rebuild or a
 * RegularImmutableSet. Builder keeps its own table d while it is large enough and reuses it at
 * build; otherwise it drops the table and leaves deduplication to construct. chooseTableSize keeps
 * the load at or below 0.7.
 */
package immutable;

import com.google.j2objc.annotations.RetainedWith;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.CheckForNull;

import preconditions.Preconditions;

public abstract class ImmutableSet<E> extends ImmutableCollection<E> implements Set<E> {
    /**
     * Created on first asList call and then reused.
     */
    @RetainedWith
    @CheckForNull
    public transient ImmutableList<E> asList;

    public static class Builder<E> extends ImmutableCollection.Builder<E> {
        // hash table of the elements added so far, dropped once it no longer fits
        @CheckForNull
        public Object[] d;
        /**
         * Running sum of the hash codes of the elements accepted through addDeduped, handed to the
         * built set.
         */
        public int hashCode;

        public Builder() {
            super(4);
        }

        @Override
        public Builder<E> add(E element) {
            Preconditions.j(element);
            // The table is used only while it is as large as chooseTableSize requires; otherwise
            // it is dropped for good and later adds skip hashing.
            if (d != null && chooseTableSize(b) <= d.length) {
                addDeduped(element);
                return this;
            } else {
                d = null;
                super.d(element);
                return this;
            }
        }

        public Builder<E> i(E... elements) {
            // Goes element by element through add while the table is kept, so each one is
            // deduplicated.
            if (d != null) {
                for (E e : elements) {
                    add(e);
                }
            } else {
                super.e(elements);
            }
            return this;
        }

        public Builder<E> addAll(Iterable<? extends E> elements) {
            Preconditions.j(elements);
            if (d != null) {
                for (E e : elements) {
                    add(e);
                }
            } else {
                super.b(elements);
            }
            return this;
        }

        /**
         * Linear probing from a slot derived from the hash, masked to the power-of-two table; an
         * empty slot stores the element, and an equal element ends the call without adding it.
         */
        public final void addDeduped(E e) {
            Objects.requireNonNull(d);
            int mask = d.length - 1;
            int hash = e.hashCode();
            int index = Hashing.b(hash);
            while (true) {
                index &= mask;
                Object value = d[index];
                if (value == null) {
                    d[index] = e;
                    this.hashCode += hash;
                    super.d(e);
                    return;
                } else if (value.equals(e)) {
                    return;
                }
                index++;
            }
        }

        public ImmutableSet<E> build() {
            switch (b) {
                case 0:
                    return ImmutableSet.of();
                case 1:
                    E element = (E) a[0];
                    Objects.requireNonNull(element);
                    return ImmutableSet.of(element);
                default:
                    ImmutableSet<E> result;
                    // The table is reused only when its size equals chooseTableSize exactly;
                    // otherwise construct deduplicates the stored elements again.
                    if (d != null && chooseTableSize(b) == d.length) {
                        @SuppressWarnings("unchecked")
                        Object[] uniqueElements =
                                ImmutableSet.i(b, a.length)
                                        ? Arrays.copyOf(a, b)
                                        : a;
                        result = new RegularImmutableSet<E>(uniqueElements, hashCode, d, d.length - 1, b);
                    } else {
                        result = ImmutableSet.j(b, a);
                        b = result.size();
                    }
                    c = true;
                    // Dropping the table keeps later adds from writing into the table now held by
                    // the built set.
                    d = null;
                    return result;
            }
        }
    }

    public static boolean A(int size, int tableSize) {
        // True when size is below three quarters of tableSize, e.g. tableSize 16 gives 8 + 4 = 12,
        // so size 11 is true and 12 false.
        return size < (tableSize >> 1) + (tableSize >> 2);
    }

    public static boolean i(int size, int length) {
        return A(size, length);
    }

    public static <E> ImmutableSet<E> j(int n, Object[] elements) {
        return construct(n, elements);
    }


    /**
     * Smallest power of two with load at most 0.7, minimum 2: setSize 5 gives 8, since 8 * 0.7 =
     * 5.6; setSize 6 gives 16; setSize 2 gives 4.
     */
    public static int chooseTableSize(int setSize) {
        setSize = Math.max(setSize, 2);

        if (setSize < CUTOFF) {
            int tableSize = Integer.highestOneBit(setSize - 1) << 1;
            while (tableSize * DESIRED_LOAD_FACTOR < setSize) {
                tableSize <<= 1;
            }
            return tableSize;
        }

        // At or above CUTOFF the table is fixed at MAX_TABLE_SIZE, with setSize checked against
        // it.
        Preconditions.e(setSize < MAX_TABLE_SIZE, "collection too large");
        return MAX_TABLE_SIZE;
    }

    /**
     * Overwrites the given array, moving unique elements to the front in order of first
     * appearance.
     */
    public static <E> ImmutableSet<E> construct(int n, Object... elements) {
        switch (n) {
            case 0:
                return of();
            case 1:
                @SuppressWarnings("unchecked") 
                E single = (E) elements[0];
                Objects.requireNonNull(single);
                return of(single);
            default:
                int tableSize = chooseTableSize(n);
                Object[] table = new Object[tableSize];
                int mask = tableSize - 1;
                int hashCode = 0;
                int uniques = 0;
                for (int i = 0; i < n; i++) {
                    Object element = ObjectArrays.a(elements[i], i);
                    int hash = element.hashCode();
                    for (int j = Hashing.b(hash);; j++) {
                        j &= mask;
                        Object value = table[j];
                        if (value == null) {
                            elements[uniques] = element;
                            table[j] = element;
                            hashCode += hash;
                            uniques++;
                            break;
                        } else if (value.equals(element)) {
                            break;
                        }
                    }
                }
                // Clears the slots after the uniques so the dropped duplicates are no longer
                // referenced.
                Arrays.fill(elements, uniques, n, null);
                if (uniques == 1) {
                    @SuppressWarnings("unchecked") 
                    E element = (E) elements[0];
                    Objects.requireNonNull(element);
                    return new SingletonImmutableSet<E>(element);
                } else if (chooseTableSize(uniques) < tableSize / 2) {
                    return construct(uniques, elements);
                } else {
                    @SuppressWarnings("unchecked") 
                    Object[] uniqueElements =
                            A(uniques, elements.length)
                                    ? Arrays.copyOf(elements, uniques)
                                    : elements;
                    return new RegularImmutableSet<E>(uniqueElements, hashCode, table, mask, uniques);
                }
        }
    }

    public static <E> ImmutableSet<E> copyOf(Collection<? extends E> elements) {
        // Returns an existing non-sorted immutable set as is unless its g() is true; otherwise the
        // array from toArray is compacted by construct.
        if ((elements instanceof ImmutableSet) && !(elements instanceof SortedSet)) {
            @SuppressWarnings("unchecked") 
            ImmutableSet<E> set = (ImmutableSet<E>) elements;
            if (!set.g()) {
                return set;
            }
        }
        Object[] array = elements.toArray();
        return construct(array.length, array);
    }

    public static <E> ImmutableSet<E> copyOf(E[] elements) {
        switch (elements.length) {
            case 0:
                return of();
            case 1:
                return of(elements[0]);
            default:
                // Cloned because construct rewrites the array in place, which would otherwise
                // change the caller's array.
                return construct(elements.length, elements.clone());
        }
    }

    public static <E> ImmutableSet<E> of() {
        return (ImmutableSet<E>) RegularImmutableSet.i;
    }

    public static <E> ImmutableSet<E> of(E element) {
        return new SingletonImmutableSet<E>(element);
    }


    public static <E> ImmutableSet<E> of(E e1, E e2) {
        return construct(2, e1, e2);
    }


    public static <E> ImmutableSet<E> of(E e1, E e2, E e3) {
        return construct(3, e1, e2, e3);
    }


    public static <E> ImmutableSet<E> of(E e1, E e2, E e3, E e4, E e5) {
        return construct(5, e1, e2, e3, e4, e5);
    }

    @Override
    public ImmutableList<E> asList() {
        ImmutableList<E> result = asList;
        return (result == null) ? (asList = createAsList()) : result;
    }

    @Override
    public boolean equals(@CheckForNull Object object) {
        if (object == this) {
            return true;
        }
        // Quick rejection on differing hash codes applies only when both sets return true from
        // s(); this class returns false, so subclasses opt in.
        if (object instanceof ImmutableSet
                && s()
                && ((ImmutableSet<?>) object).s()
                && hashCode() != object.hashCode()) {
            return false;
        }
        return Sets.a(this, object);
    }

    @Override
    public abstract UnmodifiableIterator<E> iterator();

    @Override
    public int hashCode() {
        return Sets.d(this);
    }

    public ImmutableList<E> createAsList() {
        return ImmutableList.i(toArray());
    }

    public boolean s() {
        return false;
    }

    static final int MAX_TABLE_SIZE = 1 << 30;
    static final double DESIRED_LOAD_FACTOR = 0.7;
    static final int CUTOFF = 751619276;
}
