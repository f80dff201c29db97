/*
 * What calls run in: the owning session, the id the server gave, the timeout, and the requests
 * joined to it.
 */
package bea.jolt;

/**
 * What calls run in: begun by the caller or by the first call made in it, holding the requests
 * outstanding in it.
 */
public interface Transaction {
	Session getSession();

	String getTransactionID();

	void begin() throws TransactionException;

	void join(Request request, int seq);

	void remove(Request request);

	int getTimeOut();
}
