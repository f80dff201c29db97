package bea.jolt;

/**
 * What a call runs in: begun by the call, holding the requests outstanding in it.
 */
public interface Transaction {
	Session getSession();

	String getTransactionID();

	void begin() throws TransactionException;

	void join(Request request, int seq);

	void remove(Request request);

	int getTimeOut();
}
