/*
 * Carries out one remote service call over a Jolt session. It gets the service definition from the
 * session and builds two JoltMessage buffers from it: s_obuf collects the caller's input fields
 * and s_ibuf receives the reply fields. call() encodes the request as an opcode 200 message and
 * sends it while holding the session monitor's shared lock. It then waits for the reply under the
 * client sequence number returned by send, and decodes the opcode 201 reply into s_ibuf, turning
 * error codes into exceptions. A definition must be in place, through a public constructor or
 * setSession plus setDefinition, before any call or field accessor runs.
 */
package bea.jolt;

import java.io.IOException;

public class JoltRemoteService extends JoltRequest
    implements Message
{
    /**
     * Service definition looked up under "SVC" in the session; both buffers are built from it, and
     * it is null after done() or after a version mismatch in init.
     */
    private JoltDefinition s_def;
    /**
     * Reply-side buffer: decodeCALL fills it and the get*Def accessors and getOutputs read it.
     */
    private JoltMessage s_ibuf;
    /**
     * Request-side buffer: the add*, set* and delete* methods fill it, encodeCALL serializes it
     * and getInputs returns it.
     */
    private JoltMessage s_obuf;
    JoltTrace itrace = null;

    /**
     * Clears any buffers still held; after done() both fields are null, so this does nothing.
     */
    protected void finalize()
    {
      if (s_ibuf != null)
          s_ibuf.clear();
      if (s_obuf != null)
          s_obuf.clear();
    }

    /**
     * Leaves the session, definition and buffers unset. setSession and setDefinition must both run
     * before any call or accessor.
     */
    protected JoltRemoteService ()
    {
        // No session yet, so r_session stays null until setSession; itrace is created here because
        // init, which normally creates it, is not run on this path.
        super(null);
        itrace = new JoltTrace();
    }

     protected void setSession(Session session)
    {
       r_session = session;
    }

    /**
     * Replaces both buffers with new ones built from d, so fields added to earlier buffers are no
     * longer reachable through this object.
     */
    protected void setDefinition(JoltDefinition d)
    {
       s_def = d;
       s_ibuf = new JoltMessage(s_def);
       s_obuf = new JoltMessage(s_def);
    }

    /**
     * Accepts whatever version the definition has, because init is passed 0.
     */
    public JoltRemoteService (String name, Session session)
        throws ServiceException
    {
        super(session);

        // The session is checked before init, which dereferences r_session to look up the
        // definition.
        if (session == null || !session.isValid())
        {
            throw new ServiceException (Jolt.getString("JoltRemoteService_throw_new_ServiceException"));
        }

        try
        {
            init(name, 0);
        }
        catch (JoltVersionException e)
        {
            /*
             * version 0 accepts any definition version,
             * so this is not thrown here.
             */
        }
    }

    /**
     * Requires an exact definition version: with version 3 and a definition reporting 2, init
     * throws JoltVersionException naming 2 and leaves no definition or buffers.
     */
    public JoltRemoteService (
                   String name,
                   Session session,
                   int version)
                throws ServiceException, JoltVersionException
    {
        super(session);

        if (session == null || !session.isValid())
        {
            throw new ServiceException (Jolt.getString("JoltRemoteService_throw_new_ServiceException"));
        }

        init(name, version);
    }

    private void init(String name, int version)
        throws ServiceException, JoltVersionException
    {
        try
        {
            // A null lookup result becomes a ServiceException with code 6; that exception is not
            // caught below, and only DefinitionException is wrapped.
            s_def = (JoltDefinition) r_session.getDefinition("SVC", name);
            if(s_def == null)
            {
                throw new ServiceException (6, this, Jolt.getString("Service_is_not_available")+name, null);
            }
        }
        catch (DefinitionException e)
        {
            throw new ServiceException (Jolt.getString("JoltRemoteService_throw_new_ServiceException_2") + name, e);
        }

        // check the version number
        if (version != 0 && version != s_def.getVersion())
        {
            int defVersion = s_def.getVersion();
            // The definition is dropped on mismatch, and the buffers are never created, so the
            // object cannot be used for calls.
            s_def = null;
            throw new JoltVersionException (Jolt.getString("JoltRemoteService_throw_new_JoltVersionException") + defVersion + Jolt.getString("for_service")+name);
        }

        // Buffers are created only after the version check passes.
        s_ibuf = new JoltMessage(s_def);
        s_obuf = new JoltMessage(s_def);
        itrace = new JoltTrace();
        itrace.doTrace(itrace.tr_atmi, " JoltRemoteService:" + name);
    }

    public void done()
    {
        if (s_ibuf != null)
        {
            s_ibuf.clear();
            s_ibuf = null;
        }

        if (s_obuf != null)
        {
            s_obuf.clear();
            s_obuf = null;
        }

        s_def = null;
    }

    public int getRequestType()
    {
        // Fixed request type code for this class.
        return 7;
    }

    public String getName()
    {
        return s_def.getName();
    }

    public int getApplicationCode()
    {
        // Client data from the last reply; call() resets it to 0 before sending, and decodeCALL
        // sets it from PARM_CLIENTDATA.
        return r_clientData;
    }

    public JoltDefinition getDefinition()
    {
        return s_def;
    }

    public void call (Transaction transaction)
        throws ServiceException, TransactionException, ApplicationException
    {
        // Sends null principal and realm.
        call(transaction, null, null);
    }

    public void call (Transaction transaction, String userName, String realm)
        throws ServiceException, TransactionException, ApplicationException
    {
        int clientSeq = 0;

        // The principal and realm are passed to encodeCALL as they are, including null.
        itrace.doTrace(itrace.tr_atmi, "{ JoltRemoteService.call(principal " + userName + ", realm " + realm + ")");

        // validate transaction reference
        if (transaction == null)
        {
            // The NOTRAN bit must be set or cleared before encodeCALL, which sends r_flags as
            // PARM_FLAGS; the bit stays in r_flags until the next call or clear().
            r_flags |= NOTRAN;
        }
        else
        {
            // The transaction must belong to this exact Session object, compared by reference.
            if (transaction.getSession() != r_session)
            {
                throw new TransactionException (Jolt.getString("JoltRemoteService_throw_new_TransactionException"));
            }

            // A transaction that has no ID yet is begun here; one already begun is used as it
            // is, so several calls can share it.
            if (transaction.getTransactionID() == null)
            {
                transaction.begin();
            }
            r_flags &= ~NOTRAN;
        }

        // Reset so that a failure before decoding does not leave the previous call's client data
        // in place.
        r_clientData = 0;

        JoOutMsg joMsg = encodeCALL(userName, realm);

      //start monitor
        LockMonitor monitor = r_session.getMonitor();
        // The shared lock covers send, receive and decode; the finally block releases it on every
        // exit path.
        monitor.getShareLock();

        try
        {
            // The returned sequence number ties the reply to this request; recv, join and cancel
            // all use it.
            clientSeq = r_session.send(joMsg.getBuf(), joMsg.getLength());

            // enlist this request in the transaction
            if (transaction != null)
            {
                transaction.join (this, clientSeq);
            }

            byte[] rcvbuf = null;

            /*
             * timeout disabled for this request
             */
            if ((r_flags & NOTIMEOUT) != 0)
            {
                // With NOTIMEOUT set, recv is given a wait of 0L whether or not a transaction is
                // present.
                rcvbuf = r_session.recv (clientSeq, 0L);
            }
            else if (transaction == null)
            {
                // Outside a transaction the session's own receive timeout applies.
                rcvbuf = r_session.recv (clientSeq);
            }
            else
            {
                // Stays 0L unless both timeouts are positive; e.g. a transaction timeout of 30 and
                // a receive timeout of 5000 give 30 * 1000 + 5000 = 35000.
                long waitTime = 0L;

                if ((r_flags & NOTIMEOUT) == 0      // if timeout not disabled for request
                            && transaction.getTimeOut() > 0     // if there is a tran timeout
                            && r_session.getRcvTimeOut() > 0L)  // if receive timeout
                {
                    waitTime = transaction.getTimeOut() * 1000L
                                        + r_session.getRcvTimeOut();
                }
                rcvbuf = r_session.recv (clientSeq, waitTime);

                // The request leaves the transaction once recv has returned, whether or not the
                // reply is null.
                transaction.remove(this);
            }

            //this is to get rid the breadcrumb
            //if it is thread based
            itrace.undye();

            // a null reply means the transaction aborted
            if (rcvbuf == null)
            {
                // Reports transaction failure code 1 with the service name.
                throw new TransactionException(1, this, s_def.getName(), null);
            }

            // return values will be set during decoding
            decodeCALL(new JoInMsg(rcvbuf), transaction != null);

            itrace.doTrace(itrace.tr_atmi, "} JoltRemoteService.call");
        }

        catch (SessionException e)
        {
            // The session error is classified by its message text, checking "Network Error" before
            // "Timeout"; anything else is wrapped without a suffix.
            if (e.toString().lastIndexOf("Network Error") != -1)
            {
                throw new ServiceException (this.toString() + "call()"
                    + ": Network Error", e);
            }
            else if (e.toString().lastIndexOf("Timeout") != -1)
            {
                // cancel the message request
                if (clientSeq != 0)
                    r_session.cancel (clientSeq);


               throw new ServiceException (this.toString() + "call()"
                    + ": Timeout", e);
            }

            throw new ServiceException (this.toString() + "call()", e);
        }
        catch (java.io.IOException e)
        {
            // I/O failures are reported with error code 101.
            throw new ServiceException(101, this, this.toString() + ".call()", e);
        }

        finally
        {
            //release(shared) lock
            monitor.releaseLock();
            // Removes the ECID that encodeCALL may have stored for this thread, on success and on
            // failure.
            JoltTrace.ecidLocal.remove();
        }
    }

    private JoOutMsg encodeCALL(String userName, String realm)
    {
      itrace.doTrace(itrace.tr_atmi, "{ JoltRemoteService.encodeCALL(principal " + userName + ", realm " + realm + ")");
      // create the CALL header
      JoOutMsg joMsg = new JoOutMsg(r_session.getSessionID(), (short) 200);
      // jolti18nFlag picks which add overload writes the name; the other overload takes an extra 0
      // argument.
      if (SBuffer.jolti18nFlag)
        joMsg.add(JMsgParm.PARM_NAME, s_def.getName());
      else
        joMsg.add(JMsgParm.PARM_NAME, s_def.getName(), 0);
     joMsg.add (JMsgParm.PARM_VERSION, s_def.getVersion());

      // add flags
     joMsg.add (JMsgParm.PARM_FLAGS, r_flags);
     joMsg.add (JMsgParm.PARM_REQUESTVER, r_session.getRequestVersion());
      // Priority is sent only when nonzero, since zero means the default.
      if (r_priority != 0)
         joMsg.add (JMsgParm.PARM_PRIORITY, r_priority);
     joMsg.add (JMsgParm.PARM_PRINCIPALNAME, userName);
     joMsg.add (JMsgParm.PARM_REALM, realm);

    // create the parameter list
    SOutputBuffer sbuf = new SOutputBuffer();
    // The multibyte encoding is sent only when the request buffer holds multibyte string fields.
    if (s_obuf.includeMBString()) {
        if (SBuffer.jolti18nFlag)
            joMsg.add(JMsgParm.PARM_MBENCODING, MBEncoding.getMBEncoding());
        else
            joMsg.add(JMsgParm.PARM_MBENCODING, MBEncoding.getMBEncoding(), 0);
    }

    try
    {

        // ECID handling is enabled by the system property, or by the environment variable when the
        // property is absent, and only when the value is exactly "y".
        String ecidstr = System.getProperty("tuxedo.ECID_ENABLE");
        if (ecidstr == null)
            ecidstr = System.getenv("ECID_ENABLE");
        if (ecidstr != null && ecidstr.equals("y")) {
        DmsReflect dmsAccessor = DmsReflect.getInstance();
        String ecid = null;
        if (dmsAccessor != null) {
            ecid = dmsAccessor.getECID();
            // The ECID is added to the message and stored for this thread only when the accessor
            // exists and returns a non-empty value.
            if (ecid != null && ecid.length() != 0) {
            joMsg.add(JMsgParm.PARM_ECID, ecid);
            JoltTrace.ecidLocal.set(ecid);
        }
    }
    }
    } catch (Exception e)
    {
       itrace.doTrace(itrace.tr_atmi, "Error:JoltRemoteService.encodeCALL fail to get ECID.");
    }



      if (itrace.dye()) {
         // Marks the request as dyed when tracing reports dyeing for it; call() undyes after the
         // reply arrives.
         joMsg.add(JMsgParm.PARM_DYE, 1);
     }

    // Request fields are serialized last, as PARM_DATA, after all header parameters.
    s_obuf.serialize(sbuf);
    joMsg.add (JMsgParm.PARM_DATA, sbuf);

      itrace.doTrace(itrace.tr_atmi, "} JoltRemoteService.encodeCALL");

    return joMsg;
}

    private void decodeCALL(JoInMsg msg, boolean intransaction)
        throws ServiceException, ApplicationException, TransactionException
    {
        itrace.doTrace(itrace.tr_atmi, "{ JoltRemoteService.decodeCALL(intran " + intransaction + ")");

        // A reply whose session ID or opcode differs from this session and 201 is rejected before
        // anything is read.
        if (!validateProtocol(msg, (short) 201))
        {
            throw new ServiceException(Jolt.getString("JoltRemoteService_throw_new_ServiceException_3"));
        }
        try
        {


            // When enabled the same way as in encodeCALL, a non-empty ECID in the reply is passed
            // to the accessor, and failures are only traced.
            String ecidstr = System.getProperty("tuxedo.ECID_ENABLE");
            if (ecidstr == null)
                ecidstr = System.getenv("ECID_ENABLE");
            if (ecidstr != null && ecidstr.equals("y")) {
            String ecid = msg.getString(JMsgParm.PARM_ECID, null);
            if (ecid != null && ecid.length() != 0) {

            DmsReflect dmsAccessor = DmsReflect.getInstance();

            if (dmsAccessor != null) {
                dmsAccessor.setECID(ecid);
            }
        }
        }
        }

        catch (Exception e)
        {
            itrace.doTrace(itrace.tr_atmi, "Error:JoltRemoteService.decodeCALL fail to set ECID.");
        }


        try
        {
            // get client cookie
            r_clientData = msg.getInt(JMsgParm.PARM_CLIENTDATA, 0);

            // deserialize the reply data into the output buffer
            SInputBuffer dataBuf = msg.getStruct(JMsgParm.PARM_DATA, null);

            // A reply without data clears s_ibuf, so values from an earlier reply do not remain.
            if (dataBuf == null)
                s_ibuf.clear();
            else
            {
                // The reply's encoding is attached to the data before it is unserialized.
                dataBuf.mbencoding = msg.getString(JMsgParm.PARM_MBENCODING, null);
                s_ibuf.unserialize(dataBuf, null);
            }

            // get error code
            int perr = msg.getInt(JMsgParm.PARM_ERRNO, 0);
            // Reply data is already in s_ibuf at this point, so outputs stay readable after the
            // exceptions below.
            if(perr != 0)
            {
                // Error 11 becomes an ApplicationException, and error 13 becomes a
                // TransactionException only inside a transaction; every other nonzero code,
                // including 13 outside a transaction, becomes a ServiceException with the detail
                // code and reason.
                if (perr == 11)
                {
                    throw new ApplicationException(r_clientData, this, msg.getString(JMsgParm.PARM_REASON, null));
                }
                else if (intransaction && perr == 13)
                {
                    throw new TransactionException(perr, this, msg.getString(JMsgParm.PARM_REASON, null), null);
                }
                else
                {
                    // get detailed error information
                    int    perrDetail  = msg.getInt(JMsgParm.PARM_E_ERRNO, 0);
                    String reasonDetail = msg.getString(JMsgParm.PARM_E_REASON, null);

                    throw new ServiceException(perr, this, msg.getString(JMsgParm.PARM_REASON, null),
                                      perrDetail, reasonDetail);
                }
            }

            itrace.doTrace(itrace.tr_atmi, "} JoltRemoteService.decodeCALL");
        }
        catch (java.io.IOException e)
        {
            throw new ServiceException(this.toString() + ".decodeCALL()", e);
        }
        catch (MessageException e)
        {
            throw new ServiceException(this.toString() + ".decodeCALL()", e);
        }
    }

    public String toString()
    {
        // Needs a definition; call() builds its exception messages from this.
        return this.getClass().getName() + "(" + s_def.getName() + ")";
    }

    public void clear()
    {
        // Clears every flag bit, including NOTIMEOUT and NOTRAN, so setNoTimeOut must be called
        // again after clear().
        r_flags = 0;
        r_priority = 0;    // zero means default priority

        // The buffers are emptied but kept, so the object stays usable for another call.
        s_ibuf.clear();
        s_obuf.clear();
    }

    // input routines
    // ==============

    // field routines for JoltMessage
    // ==============================

    public void addBoolean(String id, boolean value)
    {
        // Every add*, set* and delete* method writes only to s_obuf, the buffer encodeCALL
        // serializes.
        s_obuf.addBoolean(id, value);
    }

    public void addByte(String id, byte value)
    {
        s_obuf.addByte(id, value);
    }

    public void addShort(String id, short value)
    {
        s_obuf.addShort(id, value);
    }

    public void addInt(String id, int value)
    {
        s_obuf.addInt(id, value);
    }

    public void addLong(String id, long value)
    {
        s_obuf.addLong(id, value);
    }

    public void addFloat(String id, float value)
    {
        s_obuf.addFloat(id, value);
    }

    public void addDouble(String id, double value)
    {
        s_obuf.addDouble(id, value);
    }

    public void addString(String id, String value)
    {
        s_obuf.addString(id, value);
    }

    public void addBytes(String id, byte[] value, int size)
    {
        s_obuf.addBytes(id, value, size);
    }

    public void addMBString(String id, String value) {
        s_obuf.addMBString(id, value);
    }

    public void addMessage(String id, JoltView32 value)
    {
        // The parameter must be of type 7 with a "bt" property equal to "view32" in any case, and
        // its definition text must match the value's definition text; otherwise
        // IllegalMethodException is thrown.
        JoltParam param = getDefinition().getParam(id);
        String bt = param.p_def.getProperty("bt");
        if ((param.getType() != 7)
          || (!bt.equalsIgnoreCase("view32")))
            throw new IllegalMethodException(id);
        if (!param.p_def.toString().equals(value.getDefinition().toString()))
            throw new IllegalMethodException(id);

        s_obuf.addMessage(id, value);
    }

    public void setBoolean(String id, boolean value)
    {
        s_obuf.setBoolean(id, value);
    }

    public void setByte(String id, byte value)
    {
        s_obuf.setByte(id, value);
    }

    public void setShort(String id, short value)
    {
        s_obuf.setShort(id, value);
    }

    public void setInt(String id, int value)
    {
        s_obuf.setInt(id, value);
    }

    public void setLong(String id, long value)
    {
        s_obuf.setLong(id, value);
    }

    public void setFloat(String id, float value)
    {
        s_obuf.setFloat(id, value);
    }

    public void setDouble(String id, double value)
    {
        s_obuf.setDouble(id, value);
    }

    public void setString(String id, String value)
    {
        s_obuf.setString(id, value);
    }

    public void setBytes(String id, byte[] value, int size)
    {
        s_obuf.setBytes(id, value, size);
    }

    public void setMBString(String id, String value) {
        s_obuf.setMBString(id, value);
    }

    public void setMessage(String id, JoltView32 value)
    {
        // Same checks as addMessage before the value is set.
        JoltParam param = getDefinition().getParam(id);
        String bt = param.p_def.getProperty("bt");
        if ((param.getType() != 7)
          || (!bt.equalsIgnoreCase("view32")))
            throw new IllegalMethodException(id);
        if (!param.p_def.toString().equals(value.getDefinition().toString()))
            throw new IllegalMethodException(id);

        s_obuf.setMessage(id, value);
    }

    public void setBooleanItem(String id, int occurrence, boolean value)
    {
        s_obuf.setBooleanItem(id, occurrence, value);
    }

    public void setByteItem(String id, int occurrence, byte value)
    {
        s_obuf.setByteItem(id, occurrence, value);
    }

    public void setShortItem(String id, int occurrence, short value)
    {
        s_obuf.setShortItem(id, occurrence, value);
    }

    public void setIntItem(String id, int occurrence, int value)
    {
        s_obuf.setIntItem(id, occurrence, value);
    }

    public void setLongItem(String id, int occurrence, long value)
    {
        s_obuf.setLongItem(id, occurrence, value);
    }

    public void setFloatItem(String id, int occurrence, float value)
    {
        s_obuf.setFloatItem(id, occurrence, value);
    }

    public void setDoubleItem(String id, int occurrence, double value)
    {
        s_obuf.setDoubleItem(id, occurrence, value);
    }

    public void setStringItem(String id, int occurrence, String value)
    {
        s_obuf.setStringItem(id, occurrence, value);
    }

    public void setBytesItem(String id, int occurrence, byte[] value, int size)
    {
        s_obuf.setBytesItem(id, occurrence, value, size);
    }

    public void setMBStringItem(String id, int occurrence, String value) {
        s_obuf.setMBStringItem(id, occurrence, value);
    }

    public void setMessageItem(String id, int occurrence, JoltView32 value)
    {
        // Same checks as addMessage, applied before the item at this occurrence is set.
        JoltParam param = getDefinition().getParam(id);
        String bt = param.p_def.getProperty("bt");
        if ((param.getType() != 7)
          || (!bt.equalsIgnoreCase("view32")))
            throw new IllegalMethodException(id);
        if (!param.p_def.toString().equals(value.getDefinition().toString()))
            throw new IllegalMethodException(id);

        s_obuf.setMessageItem(id, occurrence, value);
    }

    public void delete(String id)
    {
        s_obuf.delete(id);
    }

    public void deleteItem(String id, int occurrence)
    {
        s_obuf.deleteItem(id, occurrence);
    }


    // output routines
    // ===============
    public int getOccurrenceCount(String id)
    {
        // Every get* method reads only from s_ibuf, which holds the last decoded reply.
        return s_ibuf.getOccurrenceCount(id);
    }

    public boolean getBooleanDef(String id, boolean defVal)
    {
        return  s_ibuf.getBooleanDef(id, defVal);
    }

    public byte getByteDef(String id, byte defVal)
    {
        return  s_ibuf.getByteDef(id, defVal);
    }

    public short getShortDef(String id, short defVal)
    {
        return  s_ibuf.getShortDef(id, defVal);
    }

    public int getIntDef(String id, int defVal)
    {
        return  s_ibuf.getIntDef(id, defVal);
    }

    public long getLongDef(String id, long defVal)
    {
        return s_ibuf.getLongDef(id, defVal);
    }

    public float getFloatDef(String id, float defVal)
    {
        return s_ibuf.getFloatDef(id, defVal);
    }

    public double getDoubleDef(String id, double defVal)
    {
        return s_ibuf.getDoubleDef(id, defVal);
    }

    public String getStringDef(String id, String defVal)
    {
        return s_ibuf.getStringDef(id, defVal);
    }

    public String getMBStringDef(String id, String defVal) {
        return s_ibuf.getMBStringDef(id, defVal);
    }

    public JoltView32 getMessageDef(String id, JoltView32 defVal)
    {
        // The buffer's result is cast to JoltView32.
        return (JoltView32) s_ibuf.getMessageDef(id, defVal);
    }


    public byte[] getBytesDef(String id, byte[] defVal)
    {
        return s_ibuf.getBytesDef(id, defVal);
    }

    public byte getByteItemDef(String id, int occurrence, byte defVal)
    {
        return  s_ibuf.getByteItemDef(id, occurrence, defVal);
    }

    public short getShortItemDef(String id, int occurrence, short defVal)
    {
        return  s_ibuf.getShortItemDef(id, occurrence, defVal);
    }

    public int getIntItemDef(String id, int occurrence, int defVal)
    {
        return  s_ibuf.getIntItemDef(id, occurrence, defVal);
    }

    public float getFloatItemDef(String id, int occurrence, float defVal)
    {
        return s_ibuf.getFloatItemDef(id, occurrence, defVal);
    }

    public double getDoubleItemDef(String id, int occurrence, double defVal)
    {
        return s_ibuf.getDoubleItemDef(id, occurrence, defVal);
    }

    public String getStringItemDef(String id, int occurrence, String defVal)
    {
        return s_ibuf.getStringItemDef(id, occurrence, defVal);
    }

    public byte[] getBytesItemDef(String id, int occurrence, byte[] defVal)
    {
        return s_ibuf.getBytesItemDef(id, occurrence, defVal);
    }

    public String getMBStringItemDef(String id, int occurrence, String defVal) {
        return s_ibuf.getMBStringItemDef(id, occurrence, defVal);
    }

    public JoltView32 getMessageItemDef(String id, int occurrence, JoltView32 defVal)
    {
        return (JoltView32) s_ibuf.getMessageItemDef(id, occurrence, defVal);
    }

    public boolean getBooleanItemDef(String id, int occurrence, boolean defVal)
    {
        return  s_ibuf.getBooleanItemDef(id, occurrence, defVal);
    }

    public long getLongItemDef(String id, int occurrence, long defVal)
    {
        return s_ibuf.getLongItemDef(id, occurrence, defVal);
    }

    public JoltMessage getInputs()
    {
        // Returns the live request buffer, so changes made through it are sent by the next call.
        return s_obuf;
    }

    public JoltMessage getOutputs()
    {
        // Returns the live reply buffer, which the next call refills or clears.
        return s_ibuf;
    }

}
