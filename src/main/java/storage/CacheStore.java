/*
 * An interface that declares no methods.
 */
package storage;

public interface CacheStore {
}
