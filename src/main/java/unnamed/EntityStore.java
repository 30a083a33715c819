/*
 * Abstract storage for items of type T that are looked up by a key of type K.
 */
package unnamed;

public abstract class EntityStore<T, K> {
    public abstract void insert(T item);
    public abstract long getTimestamp(T item);
    public abstract long getSize(T item);
    public abstract T findByKey(K key);
    public abstract void update(T item);
    public abstract void delete(T item);
}
