/*
 * Declares, without implementing, what a session offers the package: validity, id and timeout
 * queries, sending byte messages and receiving or cancelling them by message id with optional
 * timeouts, reply and event callbacks, a lock monitor, and definition lookup and flushing per
 * domain and service.
 */
package bea.jolt;

public abstract class Session
{
	abstract boolean		isValid();

	abstract int			getSessionID();

	abstract long			getRcvTimeOut();

	abstract int			getMsgId();

	abstract int			send(byte[] msg, int len)
								throws SessionException;

	abstract byte[]			recv(int msgid)
								throws SessionException;

	abstract int			send(byte[] msg, int len, long timeout)
								throws SessionException;

	abstract byte[]			recv(int msgid, long timeout)
								throws SessionException;

	abstract void			cancel(int msgid)
								throws SessionException;

	abstract LockMonitor	getMonitor();

	abstract void			addEvent(Object action);

	abstract void			removeEvent(Object action);

	abstract int			getRequestVersion();

	protected abstract
	Definition				getDefinition(String domain, String service)
								throws DefinitionException;

	protected abstract
	boolean					flushDefinition(String domain, String service);

	public abstract	void	endSession()
								throws SessionException;

	public abstract	void	onReply(JoltReply r);
}
