/*
 * Wraps the read side of a read-write lock, so several holders can share it at once.
 */
package bea.jolt;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A shared (read) lock held across one call.
 */
class LockMonitor {
	private ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

	void getShareLock() {
		m_lock.readLock().lock();
	}

	/**
	 * Must run on a thread that holds the read lock, or the unlock throws
	 * IllegalMonitorStateException.
	 */
	void releaseLock() {
		m_lock.readLock().unlock();
	}
}
