package com.syvetia.icompx.dicom.comm.scup;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.DimseUtil;
import com.syvetia.icomp.core.event.AbstractActiveEventQueueService;
import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventBus;
import com.syvetia.icomp.core.event.EventFactory;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icompx.dicom.comm.ProtocolTools;
import com.syvetia.icompx.dicom.comm.event.DicomEventFactory;
import com.syvetia.icompx.dicom.comm.event.DimseEvent;

import java.net.Socket;
import java.util.Vector;

/**
 * Calls the DICOM SCP
 **/
public class DicomScuCommService extends AbstractActiveEventQueueService implements ScuCommService {

    /** The event bus. */
    private EventBus mEventBus;

    /** The event factory. */
    private DicomEventFactory mDicomEventFactory;

    /* The internal event factory */
    private EventFactory mEventFactory;

    /** The connection settings. */
    private ConnectionSettingsAsScu mConnectionSettingsAsScu;

    /** The association with the remote SCP. */
    private Association mAssociation;

    /** The socket with the remote SCP. */
    private Socket mSocket;

    /**
     * {@inheritDoc}
     * 
     * @see com.syvetia.icomp.core.event.AbstractActiveEventQueueService#doProcess(com.syvetia.icomp.core.event.Event)
     */
    protected void doProcess( Event pEvent ) {

        // Events of any other type are dropped without a reply event.
        if( !pEvent.getType().equals( "DICOM_MSG_EVENT" ) ) {
            getLogger().warn( "Cannot process event of type: %s.", pEvent.getType() );
            return;
        }
        // Commodity.
        DimseEvent event = (DimseEvent)pEvent;
        String cmdOrigin = event.getOrigin();
        String cmdTarget = event.getTarget();

        try {

            // Every event opens its own association, and the finally block always releases it. No
            // association survives between events.
            connectToScp();

            // Sends the command to the SCP.
            mAssociation.send( event.getAbstractSyntaxUid().intValue(), event.getCommand(), event.getData() );

            // Receives the response from the SCP.
            int status = mAssociation.peek();
            getLogger().debug( "status: %s.", ProtocolTools.getAssociationStatusDescription( status ) );

            Event responseEvent;

            // Builds the processed event for backward to the caller.
            // 10: receiving DICOM objects, 12: receiving an abort request.
            if( status == Association.PDATA_PDU ) {
                // The command is read before the data. data stays null when the command says none
                // follows.
                DicomObject command = mAssociation.receiveCommand();

                DicomObject data = null;

                if( DimseUtil.dataPresent( command ) ) {
                    data = mAssociation.receiveData();
                }
                // Origin and target are swapped so the reply is addressed back to the sender.
                responseEvent = mDicomEventFactory.createDicomMsgEvent( cmdTarget, cmdOrigin, null, command, data );
            } else if( status == Association.ABORT ) {
                getLogger().warn( "SCP sends ABORT." );
                responseEvent = createErrorEvent( cmdTarget, cmdOrigin, "SCP sends ABORT." );
            } else {
                getLogger().warn( "Wrong protocol: receiving " + status );
                responseEvent = createErrorEvent( cmdTarget, cmdOrigin, "Wrong protocol: receiving " + status );
            }

            mEventBus.publish( responseEvent );
        } catch( Exception e ) {
            // A failed connectToScp also lands here, so the caller gets an error event instead of
            // an exception. getMessage() may be null.
            getLogger().warn( "Exception:", e );
            mEventBus.publish( createErrorEvent( cmdTarget, cmdOrigin, e.getMessage() ) );
        } finally {
            // Disconnects the association.
            disconnectFromScp();
        }
    }

    /**
     * Creates a DICOM communication error event.
     * 
     * @param pOrigin The origin.
     * @param pTarget The target.
     * @param pMessage The message.
     * @return The error event.
     */
    protected Event createErrorEvent( String pOrigin, String pTarget, String pMessage ) {
        // The event type "dicomCommException" is the name receivers match error events on.
        return mEventFactory.createRequestEvent( pOrigin, pTarget, "dicomCommException", pMessage );
    }

    /**
     * Set the dicom event factory.
     * 
     * @param pDicomEventFactory The DICOM event factory.
     */
    public void setDicomEventFactory( DicomEventFactory pDicomEventFactory ) {

        mDicomEventFactory = pDicomEventFactory;
    }

    /**
     * Set the event bus.
     * 
     * @param pEventBus The event bus.
     */
    public void setEventBus( EventBus pEventBus ) {

        mEventBus = pEventBus;
    }

    /**
     * Set the event factory.
     * 
     * @param pEventFactory The event factory.
     */
    public void setEventFactory( EventFactory pEventFactory ) {
        mEventFactory = pEventFactory;
    }

    /**
     * {@inheritDoc}
     */
    public Association getAssociation() {
        return this.mAssociation;
    }

    /**
     * {@inheritDoc}
     */
    protected void beforeStart() throws Exception {

        super.beforeStart();
        // Without connection settings the service fails at start instead of on the first event.
        Assert.notNull( mConnectionSettingsAsScu, "The connection settings have not yet been set." );
    }

    /**
     * Connects to the remote SCP.
     */
    private void connectToScp() {

        // Connexion with the remote SCP.
        Vector< ? > answer = null;
        // Releases any leftover association before the fields are overwritten.
        if( mAssociation != null ) {
            disconnectFromScp();
        }

        try {
            answer = ProtocolTools.negociateAssociation( mConnectionSettingsAsScu.getCallingTitle(), // caller title. (
                                                                                                    // here the
                                                                                                    // daimon name )
                            mConnectionSettingsAsScu.getRemoteTitle(), // remote title.
                            mConnectionSettingsAsScu.getHost(), // Host
                            mConnectionSettingsAsScu.getPort(), // Port
                            mConnectionSettingsAsScu.getAbstractSyntaxes(), mConnectionSettingsAsScu
                                            .getTransferSyntaxes(), null );
        } catch( Exception e ) {
            // A thrown exception and a null answer both lead to the same error path below.
            answer = null;
        }

        if( answer == null ) {
            String message = "Unable to connect to " + mConnectionSettingsAsScu.getRemoteTitle() + " on host "
                            + mConnectionSettingsAsScu.getHost() + " and port " + mConnectionSettingsAsScu.getPort()
                            + " from " + mConnectionSettingsAsScu.getCallingTitle();
            getLogger().error( message );
            throw new IllegalArgumentException( message );
        }

        // The answer is read as association at index 0 and socket at index 1.
        mAssociation = (Association)answer.elementAt( 0 );
        mSocket = (Socket)answer.elementAt( 1 );
        getLogger().debug( "SCU Connection OK" );
    }

    /**
     * Disconnects from the remote SCP.
     */
    private void disconnectFromScp() {

        if( mAssociation != null ) {
            ProtocolTools.releaseAssociation( mAssociation, mSocket );
            // Clearing both fields makes later calls no-ops, since this runs from both the finally
            // block and afterStop.
            mAssociation = null;
            mSocket = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void afterStop() {

        // The association is released before the superclass stop logic runs.
        disconnectFromScp();
        super.afterStop();
    }

    /**
     * Sets the connection settings.
     * 
     * @param pConnectionSettingsAsScu The settings to set.
     */
    public void setConnectionSettings( ConnectionSettingsAsScu pConnectionSettingsAsScu ) {

        this.mConnectionSettingsAsScu = pConnectionSettingsAsScu;
    }

    /**
     * Gets the event bus.
     * 
     * @return The bus.
     */
    public EventBus getEventBus() {
        return mEventBus;
    }

}
