package util.cache;

import java.util.HashMap;

/**
 * Ordered map that also keeps its nodes in a hash index, so that looking up
 * a key does not have to walk the list.
 */
public class LruHashMap <K, V> extends OrderedMap<K, V> {
    /**
     * Must hold exactly the nodes in the list. putIfAbsent and removeNode update it together with
     * the list.
     */
    public HashMap<K, Node<K, V>> index = new HashMap<>();

    // The new nodes are added to the end of the map.

    @Override
    public Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public V putIfAbsent(K key, V newValue) {
        Node<K, V> node = index.get(key);
        // An existing key keeps its value, and that value is returned.
        if (node != null) return node.value;
        Node<K, V> newNode = addNode(key, newValue);
        index.put(key, newNode);
        return null;
    }

    @Override
    public V removeNode(K key) {
        // The list removal finds the node through findNode, so the index entry is dropped only
        // afterwards.
        V value = super.removeNode(key);
        index.remove(key);
        return value;
    }
}
