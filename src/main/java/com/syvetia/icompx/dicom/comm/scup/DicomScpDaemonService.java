package com.syvetia.icompx.dicom.comm.scup;

import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.syvetia.icomp.core.service.AbstractActiveService;
import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.comm.DicomResponseReceiver;
import com.syvetia.icompx.dicom.comm.handlers.SOPHandler;
import com.syvetia.icompx.dicom.comm.handlers.VerificationSOPHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listening for incoming SCU requests.
 *  
 */
public class DicomScpDaemonService extends AbstractActiveService
{
  /** The port where new incoming requests are received. */
  private int mPort;

  /** Title of this server, must match the remote SCU destination of the caller */
  private String mTitle;

  /** Connection policy for this server */
  private ConnectionPolicy mConnectionPolicy;

  /** Verbose enables advanced logging if true */
  private boolean mVerbose;

  // List of handlers (reference of uid related to handler).
  private Map<Integer, SOPHandler> mSopHandlers;

  // Once an association is over, there is a possible postprocessing from the caller.
  private DicomResponseReceiver mDicomResponseReceiver;
  
  private ServerSocket mServerSocket;

  private AtomicBoolean mStopFlag = new AtomicBoolean(false);

  // A Vector, as listeners may be added or removed while connection threads fire events.
  private List<DicomScpDaemonServiceListener> mListeners = new Vector<DicomScpDaemonServiceListener>();
  
  @Override
  protected void beforeStart() throws Exception 
  {
    // The title requirement is checked at start, before any connection is accepted.
    if (mConnectionPolicy == null) {
      Assert.notNull(mTitle, "title property must be specified when ConnectionPolicy is not specified!" );
    }
    // The 50 ms accept timeout makes accept() return regularly so the loop can check the stop
    // flag. With 0 it would block until a client connects, and doStop would have no effect until
    // then.
    int timeout = 50; // in msec units - 0 -> no timeout
    mServerSocket = new ServerSocket(mPort);
    mServerSocket.setSoTimeout(timeout);
    
    // Cleared on every start, so a restarted service does not leave the loop after its first
    // accept.
    mStopFlag.set(false);
  }

  @Override
  protected void doStop() throws Exception 
  {
    // Only raises the flag. The run thread sees it within about one accept timeout, then closes
    // the server socket itself.
    mStopFlag.set(true);
  }
  
  /**
   * {@inheritDoc}
   * 
   */
  public void run()
  {
    // The logged title is the policy's called title whenever a policy is set, even if a title was
    // also configured.
    String title;
    
    if (mConnectionPolicy == null) {
      title = mTitle;
    } else {
      title = mConnectionPolicy.getCalledTitle();
    }

    getLogger().info("DicomScpDaemonService server available - Listening for requests on port " + mPort
        + " - Local AE Title = '" + title + "'");

    Connection current;
    Socket s = null;

    do {
      try {
        s = mServerSocket.accept();
      } catch( SocketTimeoutException pEx ) {
        // In a do-while, continue jumps to the condition, so the stop flag is tested after every
        // timeout.
        continue;
      } catch (IOException pEx) {
        getLogger().error("Connection error.", pEx);
        fireServerSocketException(pEx);
        // Any other accept failure ends the loop for good, but the server socket is still closed
        // below.
        break;
      }

      if (mConnectionPolicy == null) {
        current = new Connection(s, mTitle, mSopHandlers, mDicomResponseReceiver, mVerbose);
      } else {
        if( mTitle != null ) {
          Logger.getLogger().warn("'title' attribute is ignored when ConnectionPolicy is specified." );
        }
        current = new Connection(mConnectionPolicy, s, mSopHandlers, mDicomResponseReceiver, mVerbose);
      }
      
      // Abort and release both report as associationStopped, so listeners cannot tell them apart.
      current.addListener(new IConnectionListener() {
        public void onConnectionAborted(Connection pConnection) {
          fireAssociationStopped(pConnection);
        }
        public void onConnectionEstablished(Connection pConnection) {
          fireAssociationEstablished(pConnection);
        }
        public void onConnectionReleased(Connection pConnection) {
          fireAssociationStopped(pConnection);
        }
      });

      // One thread per connection keeps the accept loop free. These threads are not tracked, so
      // stopping the service does not end them.
      new Thread(current).start();
      
    } while (!mStopFlag.get());
    
    try {
      mServerSocket.close();
    } catch (IOException exc) {
      getLogger().error("Socket close failed.", exc);
      fireServerSocketException(exc);
    }

    getLogger().info("Exit the daemon thread.");
  }

  /**
   * Set the service port.
   * 
   * @param pPort
   *          The port to set.
   */
  public void setPort(int pPort)
  {
    mPort = pPort;
  }

  /**
   * Set the local AE title. ( The daemon name )
   * <p>
   * Title is ignored when a ConnectionPolicy has been set.
   * 
   * @param pTitle
   *          The title to set.
   */
  public void setTitle(String pTitle)
  {
    mTitle = pTitle;
  }

  /**
   * Set the list of handlers.
   * 
   * @param pRawSopHandlersMap
   *          The list of handlers to set, keyed by UID.
   * @throws UnknownUIDException
   *          If a key is not a known UID.
   */
  public void setSopHandlers(Map<String, SOPHandler> pRawSopHandlersMap) throws UnknownUIDException
  {
    // Replaces any earlier map. A null argument throws NullPointerException here.
    mSopHandlers = new HashMap<Integer, SOPHandler>(pRawSopHandlersMap.size());
    
    for( Map.Entry<String, SOPHandler> rawEntry : pRawSopHandlersMap.entrySet() ) {
      // If lookup throws, mSopHandlers keeps only the entries converted before the failing key.
      // Two strings that resolve to the same constant leave only the last handler.
      UIDEntry uidEntry = UID.getUIDEntry(rawEntry.getKey());
      mSopHandlers.put(uidEntry.getConstant(), rawEntry.getValue());
    }

    // complete if necessary with the verification handler.
    if (!mSopHandlers.containsKey(4097)) {
      // A handler already registered under this constant is kept. A VerificationSOPHandler is
      // added only when none was given.
      mSopHandlers.put(4097, new VerificationSOPHandler());
    }
  }

  /**
   * Adds a listener to this {@link DicomScpDaemonService}.
   * 
   * @param pListener the listener to add
   */
  public void addListener( DicomScpDaemonServiceListener pListener ) {
    mListeners.add( pListener );
  }
  
  /**
   * Removes a listener from this {@link DicomScpDaemonService}.
   * 
   * @param pListener the listener to remove
   */
  public void removeListener( DicomScpDaemonServiceListener pListener ) {
    mListeners.remove( pListener );
  }
  
  /**
   * Listeners are called on a copy, so one can add or remove listeners while an event is being
   * fired.
   */
  private DicomScpDaemonServiceListener [] getListeners() {
    return mListeners.toArray( new DicomScpDaemonServiceListener [ 0 ] );
  }

  /**
   * Fires the {@link DicomScpDaemonServiceListener#associationEstablished(Connection)} event.
   * 
   * @param pConnection the connection that was established 
   */
  protected void fireAssociationEstablished( Connection pConnection ) {
    for( DicomScpDaemonServiceListener l: getListeners() ) {
      l.associationEstablished( pConnection );
    }
  }
  
  /**
   * Fires the {@link DicomScpDaemonServiceListener#associationStopped(Connection)} event.
   * 
   * @param pConnection the connection that has been stopped
   */
  protected void fireAssociationStopped( Connection pConnection ) {
    for( DicomScpDaemonServiceListener l: getListeners() ) {
      l.associationStopped( pConnection );
    }
  }
  
  /**
   * Fires the {@link DicomScpDaemonServiceListener#serverSocketException(Exception)} event.
   * 
   * @param pException the exception that was thrown
   */
  protected void fireServerSocketException( final Exception pException ) {
    for( DicomScpDaemonServiceListener l: getListeners() ) {
      l.serverSocketException( pException );
    }
  }
  
  /**
   * Gets the defined SOP Handlers.
   * 
   * @return The SOP Handlers.
   */
  public Map<Integer, SOPHandler> getSopHandlers()
  {
    return mSopHandlers;
  }

  /**
   * Connection policy for this server.
   * 
   * @param pConnectionPolicy the connection policy to set
   */
  public void setConnectionPolicy( ConnectionPolicy pConnectionPolicy ) {
    this.mConnectionPolicy = pConnectionPolicy;
  }

  /**
   * The DICOM response receiver.
   * 
   * @param pDicomResponseReceiver The DICOM response receiver
   */
  public void setDicomResponseReceiver( DicomResponseReceiver pDicomResponseReceiver ) {
    this.mDicomResponseReceiver = pDicomResponseReceiver;
  }
  
  /**
   * Indication for verbose logging.
   * 
   * @return <code>true</code> if verbose logging is enabled; <code>false</code> otherwise
   */
  public boolean isVerbose() {
    return mVerbose;
  }
  
  /** 
   * Enables/disables verbose logging.
   * 
   * @param pVerbose <code>true</code> to enable verbose logging; <code>false</code> otherwise
   */
  public void setVerbose(boolean pVerbose) {
    mVerbose = pVerbose;
  }
}
