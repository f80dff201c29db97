/*
 * Gets a callback when a session's connection is lost.
 */
package bea.jolt;

/**
 * Told when a session's connection is lost.
 */
interface SessionState {
	void onDisconnect();
}
