package bea.jolt;

/**
 * What a repository look-up gives.
 */
public interface Definition {
}
