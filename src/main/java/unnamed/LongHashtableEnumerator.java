/*
 * Enumerates the entries in the given bucket array, scanning buckets from last to first and
 * following each bucket's `next` chain, and returns either each entry's `value` as a `Long` or its
 * payload. `hasMoreElements` and `nextElement` share `bucketIndex` and `nextEntry`, so a bucket
 * head found by one is consumed by the other.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class LongHashtableEnumerator implements Enumeration {
    boolean returnKeys;
    int bucketIndex;
    Link[] buckets;
    Link nextEntry;

    LongHashtableEnumerator(Link[] buckets, boolean returnKeys) {
        this.buckets = buckets;
        this.returnKeys = returnKeys;
        // Starting at the array length lets the post-decrement test visit index length-1 first; a
        // zero-length array yields no elements.
        bucketIndex = buckets.length;
    }

    public final boolean hasMoreElements() {
        // return true if we have more entries in the hashtable
        if (nextEntry != null)
            return true;

        while (bucketIndex-- > 0) {
            if ((nextEntry = buckets[bucketIndex]) != null)
                return true;
        }

        return false;
    }

    public final Object nextElement() {

        // find the next non-empty bucket if needed
        if (nextEntry == null)
            while ((bucketIndex-- > 0) && ((nextEntry = buckets[bucketIndex]) == null)) ;

        if (nextEntry != null) {
            Link entry = nextEntry;
            // Advancing within the chain before returning lets the next call skip the bucket scan
            // until this chain ends.
            nextEntry = entry.next;
            return returnKeys ? new Long(entry.value) : entry.payload;
        }

        throw new NoSuchElementException("LongHashtableEnumerator");
    }
}
