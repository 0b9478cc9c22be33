/*
 * Insertion-ordered key/value store built as a doubly linked list of Node entries from head to
 * tail. Its key search is a linear scan that subclasses can override. Entries are appended by
 * addNode, through putIfAbsent, and unlinked by removeNode; values cannot be changed in place.
 * Each iterator from iterator() or newIterator() is registered in a weak observer set. removeNode
 * notifies every live observer before unlinking, so an iterator can step off the node that is
 * going away.
 */
package util.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This map has guaranteed insertion order, kept as a doubly linked list of nodes.
 * Iterators register as removal listeners (see NodeRemovalListener), so they stay
 * valid while nodes are removed.
 */
public class OrderedMap <K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * addNode and removeNode keep head and tail both null exactly when the map is empty.
     */
    public Node<K, V> head; // This represents the first node
    public Node<K, V> tail; // This represents the last node
    /**
     * WeakHashMap used as a weak set: an iterator stays registered only while something else still
     * references it.
     */
    public WeakHashMap<NodeRemovalListener<K, V>, Boolean> observers
            = new WeakHashMap<NodeRemovalListener<K, V>, Boolean>();
    /**
     * Counts linked nodes; putIfAbsent on a key already present leaves it unchanged.
     */
    public int size = 0;

    // The new nodes are added to the end of the map.

    public Node<K, V> findNode(K key) {
        // O(n) walk from head comparing stored keys with equals; it returns null when no node
        // matches.
        Node<K, V> node = head;
        while (node != null && !node.getKey().equals(key)) {
            node = node.next;
        }
        return node;
    }

    /**
     * Called before the node is unlinked, so its prev and next links are still intact when
     * listeners read them.
     */
    public interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    public abstract static class SequenceIterator<K, V>
            implements Iterator<Map.Entry<K, V>>, NodeRemovalListener<K, V> {
        /**
         * end is the last node to visit, and next is the one the next call returns. stepForward
         * moves in visiting order; stepBackward moves against it.
         */
        public Node<K, V> end;
        public Node<K, V> next;

        /**
         * For an empty map both ends are null, so hasNext is false from the start.
         */
        public SequenceIterator(Node<K, V> first, Node<K, V> last) {
            this.end = last;
            this.next = first;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // This handles the last remaining node: ascending over A,B,C with next=C and end=C,
            // removing C ends iteration. Otherwise a removed end moves one step back toward next,
            // and a removed next moves forward unless it was also end. Example: with next=B and
            // end=C, removing C sets end=B; removing B instead sets next=C. Nodes outside the
            // remaining range change nothing.
            if (end == node && node == next) {
                end = next = null;
            }
            if (end == node) {
                end = stepBackward(end);
            }
            if (next == node) {
                next = next == end || end == null ? null : stepForward(next);
            }
        }

        public abstract Node<K, V> stepBackward(Node<K, V> node);

        public abstract Node<K, V> stepForward(Node<K, V> node);

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> node = next;
            // Iteration stops after end is returned, so nodes appended past the captured tail are
            // not visited.
            next = next == end || end == null ? null : stepForward(next);
            return node;
        }
    }

    /**
     * <pre>
     * Guaranteed Order:
     * first = head
     * ..:
     * ..:
     * last = tail
     * </pre>
     */
    public static class AscendingIterator<K, V> extends SequenceIterator<K, V> {
        public AscendingIterator(Node<K, V> first, Node<K, V> last) {
            super(first, last);
        }

        @Override
        public Node<K, V> stepBackward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        public Node<K, V> stepForward(Node<K, V> node) {
            return node.next;
        }
    }

    /**
     * <pre>
     * Guaranteed Order:
     * first = tail
     * ..:
     * ..:
     * last = head
     * </pre>
     */
    public static class DescendingIterator<K, V> extends SequenceIterator<K, V> {
        public DescendingIterator(Node<K, V> first, Node<K, V> last) {
            super(first, last);
        }

        @Override
        public Node<K, V> stepBackward(Node<K, V> node) {
            return node.next;
        }

        @Override
        public Node<K, V> stepForward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Walks the live list instead of a fixed range, so nodes appended after creation are still
     * reached; it yields the Node objects themselves.
     */
    public class NodeIterator implements Iterator<Node<K, V>>, NodeRemovalListener<K, V> {
        public Node<K, V> current;
        public boolean first = true;

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // When the current node is removed, the iterator steps back to its predecessor, so
            // next() resumes with the node after it. If that node was head, first is set again, so
            // next() restarts at the new head.
            if (node == current) {
                current = current.prev;
                first = current == null;
            }
        }

        @Override
        public boolean hasNext() {
            // Once next() has returned null, current stays null and hasNext is false from then on.
            return first ? head != null : current == null ? false : current.next != null;
        }

        @Override
        public Node<K, V> next() {
            current = first ? head : current == null ? null : current.next;
            first = false;
            return current;
        }
    }

    public NodeIterator newIterator() {
        NodeIterator iterator = new NodeIterator();
        // Registration lets removeNode keep this iterator positioned correctly.
        observers.put(iterator, false);
        return iterator;
    }

    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        public boolean equals(Object obj) {
            // Only another Node with equal key and value compares equal; other Map.Entry
            // implementations never do.
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Node)) {
                return false;
            }

            Node<K, V> entry = (Node<K, V>) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // XOR of key and value hashes, the formula Map.Entry specifies for non-null parts.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V obj) {
            // Entries are read-only; values change only by removing the key and adding it again.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Appends without checking for the key, so callers must look it up first, as putIfAbsent does,
     * or duplicates appear.
     */
    public Node<K, V> addNode(K key, V newValue) {
        Node<K, V> newNode = new Node<K, V>(key, newValue);
        size++;
        if (tail == null) {
            head = newNode;
            tail = newNode;
        } else {
            tail.next = newNode;
            newNode.prev = tail;
            tail = newNode;
        }
        return newNode;
    }

    public V putIfAbsent(K key, V newValue) {
        Node<K, V> node = findNode(key);
        // An existing key keeps its first value and order position; the new value is discarded.
        if (node != null) return node.value;
        addNode(key, newValue);
        return null;
    }

    public V removeNode(K key) {
        Node<K, V> removedNode = findNode(key);
        if (removedNode == null) return null;

        size--;
        // Notifying before unlinking is required: listeners read the removed node's prev/next to
        // step off it.
        if (!observers.isEmpty()) {
            for (NodeRemovalListener<K, V> listener : observers.keySet()) {
                listener.onNodeRemoved(removedNode);
            }
        }

        // Whichever neighbour is missing means the removed node was an end, so head or tail moves
        // to the other neighbour.
        Node<K, V> prevNode = removedNode.prev;
        if (prevNode != null) {
            prevNode.next = removedNode.next;
        } else {
            head = removedNode.next;
        }
        Node<K, V> nextNode = removedNode.next;
        if (nextNode != null) {
            nextNode.prev = prevNode;
        } else {
            tail = prevNode;
        }
        // The removed node is detached so it no longer points into the list.
        removedNode.next = null;
        removedNode.prev = null;

        return removedNode.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof OrderedMap)) {
            return false;
        }

        OrderedMap<?, ?> map = (OrderedMap<?, ?>) obj;
        // Different sizes rule out equality without walking either list.
        if (size != map.size) return false;

        Iterator<Map.Entry<K, V>> iter = iterator();
        Iterator<?> mapIter = map.iterator();
        while (iter.hasNext() && mapIter.hasNext()) {
            Map.Entry<K, V> entry = iter.next();
            Object mapEntry = mapIter.next();
            // Entries are compared pairwise in order, so {a=1, b=2} and {b=2, a=1} are not equal.
            if ((entry == null && mapEntry != null)
                    || entry != null && !entry.equals(mapEntry)) {
                return false;
            }
        }
        return !iter.hasNext() && !mapIter.hasNext();
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        // A sum of entry hashes, so order does not affect it, while equals is order-sensitive.
        // Maps that are equal still hash alike.
        Iterator<Map.Entry<K, V>> iter = iterator();
        while (iter.hasNext()) {
            Map.Entry<K, V> entry = iter.next();
            hashCode += entry.hashCode();
        }
        return hashCode;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        Iterator<Map.Entry<K, V>> iterator = new AscendingIterator<>(head, tail);
        // Each call registers a new observer, including the calls made by equals, hashCode and
        // toString, until it is garbage collected.
        observers.put((NodeRemovalListener<K, V>) iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        // Produces text such as [a=1, b=2], or [] when empty.
        StringBuilder builder = new StringBuilder("[");
        Iterator<Map.Entry<K, V>> iter = iterator();
        while (iter.hasNext()) {
            builder.append(iter.next().toString());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
