package callbacks;

/**
 * Two-argument callback type of Preconditions' shared NO_OP instance; it asks nothing of its
 * implementations.
 */
public interface BiCallback<T1, T2> {
}
