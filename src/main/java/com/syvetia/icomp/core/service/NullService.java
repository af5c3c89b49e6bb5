package com.syvetia.icomp.core.service;

/**
 * <tt>NullService</tt> is a {@link Service} that serves as a placeholder.
 * This class inherits from {@link AbstractService}.
 * <br /><br />
 * <b>Attention !</b> As <tt>NullService</tt> does only nothing, one must use its
 * {@link #start()} or {@link #stop()} method to fire these events.
 *
 */
public class NullService extends AbstractService {

    /**
     * The default name is the literal string "null", not a null reference.
     */
    public NullService() {
        this("null");
    }


    public NullService(String pName){
        setName(pName);
    }

    /**
     * Both hooks are empty, so start() and stop() do nothing beyond the state handling inherited
     * from AbstractService.
     */
    @Override
    protected void doStart() throws Exception {
    }

    @Override
    protected void doStop() throws Exception {
    }
}
