/*
 * Base class for Jolt requests, holding the session, the flag bits and priority sent with each
 * request, and the client data taken from the reply; subclasses use these package fields directly.
 * validateProtocol accepts a reply only when its session ID and opcode match, and otherwise prints
 * both pairs to standard error and returns false.
 */
package bea.jolt;

public abstract class JoltRequest implements Request
{
    // Request flag values
    static final int NOBLOCK    = 0x01;
    /**
     * Each flag is a single bit combined in r_flags; setNoTimeOut changes only the NOTIMEOUT bit
     * and leaves the others as they are.
     */
    static final int NOTIMEOUT  = 0x02;
    static final int NOTRAN     = 0x04;
    static final int NOREPLY    = 0x08;

    int                 r_flags;
    int                 r_priority;
    Session             r_session;
    int                 r_clientData;

    protected JoltRequest(Session session)
    {
        r_session = session;
    }

    public void setRequestPriority(int priority)
    {
        r_priority = priority;
    }

    public void setNoTimeOut(boolean flag)
    {
        if (flag)
        {
            r_flags |= NOTIMEOUT;
        }
        else
        {
            r_flags &= ~NOTIMEOUT;
        }
    }

    protected boolean validateProtocol(JoInMsg inMsg, short opCode)
    {
        // A mismatch in either the session ID or the opcode fails the check.
        if (inMsg.getSessionID() != r_session.getSessionID() ||
                inMsg.getOpCode() != opCode)
        {
            System.err.println(Jolt.getString("JoltRequest_System_err_println") +
                                r_session.getSessionID() + "/" +
                                opCode + Jolt.getString("JoltRequest_got") +
                                inMsg.getSessionID() + "/" + inMsg.getOpCode());
            System.err.println(Jolt.getString("Please_report_this_error_to_Oracle_tech"));

            return false;
        }

        return true;
    }

}
