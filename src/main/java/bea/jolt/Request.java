package bea.jolt;

/**
 * A request to the server.
 */
public interface Request {
}
