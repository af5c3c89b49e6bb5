package com.syvetia.icompx.dicom.comm.scup;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.DimseUtil;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.comm.DicomResponseReceiver;
import com.syvetia.icompx.dicom.comm.ProtocolTools;
import com.syvetia.icompx.dicom.comm.handlers.SOPHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The <code>Connection</code> class is used by the ConnectionHandler when a client is connected.
 * It run into its own thread to continue to listen to the client(scp), until the client disconnects.
 * 
 */
public class Connection implements Runnable {
	
	/**
	 * One connection serves one socket and one association; the socket is closed when run() ends,
	 * whatever the outcome.
	 */
	protected static final Logger LOGGER = Logger.getLogger();
	/** DICOM Protocol value for communication error */
	private static final int COMMUNICATION_ERROR = -1;
	/** Default value of socket timeout */
	private static final int DEFAULT_TIME_OUT = 50;
	/** Socket timeout when executing the sop-handler code. */
	private static final int PROCESS_COMMAND_TIME_OUT = 30000;
	
	private Socket mSocket; 
	private Association mAssociation; //The last opened association (could be already released).
	private Map<Integer, SOPHandler> mSopHandlers;
	private String mCallingTitle;
	private String mCalledTitle;

	/**
	 * Creates a new <code>Connection</code> instance.
	 * 
	 * @param pSocket	The socket associated to the connection.
	 * @param pTitle	The AE title used to answer the association requests. 
	 * @param pSopHandlers All the Handlers associated to the Sop Class UID, able to process received commands.
	 * @param pReceiver	A response receiver.
	 * @param pVerbose	The verbose mode.
	 */
	public Connection(Socket pSocket,
			String pTitle,
			Map<Integer, SOPHandler> pSopHandlers,
			DicomResponseReceiver pReceiver,
			boolean pVerbose) {
		// Builds the default acceptance policy from the title and the same handler map this
		// connection dispatches to.
		this(new DefaultConnectionPolicy(pTitle,null, pSopHandlers), pSocket, pSopHandlers, pReceiver, pVerbose);
	} //end of Connection()
	
	/**
	 * Creates a new <code>Connection</code> instance.
	 * 
	 * @param pConnectionPolicy Connection policy to override default behavior.
	 * @param pSocket The socket associated to the connection.
	 * @param pSopHandlers All the Handlers associated to the Sop Class UID, able to process received commands.
	 * @param pReceiver	A response receiver.
	 * @param pVerbose The verbose mode.
	 */
	public Connection(ConnectionPolicy pConnectionPolicy,
			Socket pSocket,
			Map<Integer, SOPHandler> pSopHandlers,
			DicomResponseReceiver pReceiver,
			boolean pVerbose) {
		mVerbose = pVerbose;
		mConnectionPolicy = pConnectionPolicy;
		mSocket = pSocket;
		mSopHandlers = pSopHandlers;
		// A Vector is used because listeners may be added or removed from other threads.
		// Notification iterates over an array snapshot instead.
		mListeners = new Vector<IConnectionListener>(1);

		mAssociation = null;
		setResponseReceiver(pReceiver);
		
		// configure sockets
		try {
			// The short 50 ms timeout keeps reads brief so the loop can check the force-stop flag
			// often. A failure here is only logged.
			mSocket.setSoTimeout(DEFAULT_TIME_OUT);
		}
		catch(SocketException pEx) {
			LOGGER.warn("Socket.setSoTimeout() failed!");
		}
	} //end of Connection()


	/**
	 * The main loop of the thread. Repeatedly polls the association
	 * and parses the received command if necessary.
	 * 
	 */
	public void run() {
		try {
			// NOTE: Check connection association
			if (!startAssociation()) {
				return ;
			}
			fireConnectionEstablished();

			LOGGER.debug("Association established. Start listening for requests from the SCP.");

			setActive(true);
			mForceToStopFlag.set(false);
			while (isActive()) {
				// This default ensures that every read failure other than a timeout leads to the
				// disconnection branch below.
				int result = COMMUNICATION_ERROR;
				
				// test if an immediate-stop has been sent
				synchronized (this) {
					if (mForceToStopFlag.get()) {
						LOGGER.info("Force stop connection.");
						try {
							setActive(false);
							fireConnectionReleased();
						}
						catch (Exception pex) {
							LOGGER.error("Error when actively request to release association.", pex);
						}
						// This wakes forceStop. The return then runs cleanRessources, which can
						// still be closing the socket after forceStop resumes.
						notifyAll();
						return;
					}
				} // synchronized
				
				// then goes into the read logic
				try {
					// Polling uses the short timeout so a quiet peer does not block the stop
					// check.
					mSocket.setSoTimeout(DEFAULT_TIME_OUT);
					
					result = mAssociation.peek();
					// Once something has arrived, the longer timeout lets the handler's reads and
					// writes finish without hitting the 50 ms limit.
					mSocket.setSoTimeout(PROCESS_COMMAND_TIME_OUT);
				}
				catch(SocketTimeoutException pEx) {
					// nothing received yet, poll again
					continue;
				}
				catch(IllegalValueException exc) {
					LOGGER.error("Error while reading next command.", exc);
				}
				catch(IOException exc) {	
					LOGGER.error("Error while reading next command - Might be disconnected.", exc);
				}
				
				switch(result) {
					case COMMUNICATION_ERROR :	setActive(false);
											notifyUnexpectedDisconnection();
											break;
					case Association.PDATA_PDU: 				// data
											// When processing fails, the peer's abort is read and
											// the aborted event fires.
											setActive(processCommand());
											if(!isActive()) abortAssociation();
											break;
					case Association.RELEASE_REQUEST:				// release request
											setActive(false);
											releaseAssociation();
											break;
					case Association.ABORT:				// abort
											setActive(false);
											abortAssociation();
											break;
					default:					LOGGER.error("Unsupported Association command: %s", Integer.valueOf(result));
											setActive(false);
											// An unknown peek result ends the loop but reports
											// "released", not "aborted".
											fireConnectionReleased();
											break;
				} //end of switch(result)
			} //end of while (isActive())
		} finally {
			cleanRessources();
			// Also wakes a forceStop whose stop the loop ended before it saw the flag.
			synchronized (this) {
				notifyAll();
			}
		}
	} //end of run()
	
	/**
	 * Gets an incoming command from the Association and processes it via a SOPHandler.
	 * If the command needs a response (C-ECHO for example), it will be included in the response object.
	 * 
	 * A single Dicom message can handle a single command.
	 * Requests are dispatched to the SOPHandler of their SOP Class UID.
	 * Responses are handled by a single method.
	 * 
	 * @return isActive The status of the connection: set to false if something goes wrong.
	 * 			True if the command has been successfully processed, False otherwise.
	 * 			
	 */
	private boolean processCommand() {
		DicomObject command;
		int commandType;
		int sopClassUID = 0;
		try {
			command = mAssociation.receiveCommand();
			
			// A null command makes run() end the association through abortAssociation.
			if(command == null) {	// Received a null Dicom Command!! Don't understand it!!
				LOGGER.error("NULL command received??? - aborting processing.");
				return false;
			} else if(mVerbose) {
				LOGGER.debug("processCommand()");
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream(200);
					command.dumpVRs(out);
					LOGGER.debug(out.toString());
				} catch(IOException exc) {	
					exc.getMessage();	
				}
			}
			
			// Command field values of requests; any other command type is treated as a response.
			List<Integer> commandTypes = new ArrayList<Integer>();
			// REQUESTS
			commandTypes.add(new Integer(0x0FFF));	// C-CANCEL request
			commandTypes.add(new Integer(0x0030));	// C-ECHO request
			commandTypes.add(new Integer(0x0020));	// C-FIND request
			commandTypes.add(new Integer(0x0010));	// C-GET request
			commandTypes.add(new Integer(0x0021));	// C-MOVE request
			commandTypes.add(new Integer(0x0001));	// C-STORE request
			commandTypes.add(new Integer(0x0130));	// N-ACTION request
			commandTypes.add(new Integer(0x0140));	// N-CREATE request
			commandTypes.add(new Integer(0x0150));	// N-DELETE request
			commandTypes.add(new Integer(0x0100));	// N-EVENT-REPORT request
			commandTypes.add(new Integer(0x0110));	// N-GET request
			commandTypes.add(new Integer(0x0120));	// N-SET request
			
			commandType = DimseUtil.getCommandType(command);
			if(commandTypes.contains(new Integer(commandType))) { // It's a Dicom Request command
				try {
					// Commands with no valid affected SOP class fall back to the requested SOP
					// class. If that also fails, the UnknownUIDException catch below returns
					// false.
					sopClassUID = DimseUtil.getAffectedSOPClass(command);
				} catch(UnknownUIDException exc) {
					sopClassUID = DimseUtil.getRequestedSOPClass(command);
				}
				SOPHandler handler = getSOPHandler(sopClassUID, command);
				// A SOP class without a handler ends the association.
				if(handler == null) {
					LOGGER.error("Command not supported for this Connection : SOP UID %s", Integer.valueOf(sopClassUID));
					return false;
				}
				return handler.handle(mAssociation, command);
			} else {
				// It seems that we just received an answer ... let's see where to handle it
				LOGGER.debug("Looks like we just received a response instead of a request!!");
				// An unexpected response is logged and ignored, and the connection stays open.
				if(mResponseReceiver == null) {
					LOGGER.error("Got a Dicom response while not expecting one : %s", ProtocolTools.getCommandTypeDescription(commandType));
					// The unexpected response is ignored and the connection kept open.
					return true;
				} else {
					return mResponseReceiver.handleResponse(mAssociation, command);
				}
			}
		} catch(IOException e) {
			LOGGER.error("Failed to receive next command - Might be disconnected.", e);
		} catch(DicomException e) {
			LOGGER.error("Failed to receive next command - Dicom error.", e);
		} catch(IllegalValueException e) {
			LOGGER.error("Failed to receive next command - Dicom error.", e);
		} catch(UnknownUIDException e) {
			LOGGER.error("Failed to receive next command - Dicom error.", e);
		}
		// Any receive or DICOM error is reported as failure, so run() aborts the association.
		return false;
	} //end of processCommand()
	
	/**
	 * Default factory method allowing subclasses to override the SOPHandler for a given SOP Class UID.
	 * 
	 * @param pRequestSOPClassUID The Sop class uid.
	 * @param pCommand The current dicom command.
	 * @return SOPHandler The SOPHandler associated to the SopClass and Dicom command.
	 */
	protected SOPHandler getSOPHandler(int pRequestSOPClassUID, DicomObject pCommand) {
		// Subclasses may choose by command. The default ignores pCommand and returns null for an
		// unmapped SOP class.
		return mSopHandlers.get(new Integer(pRequestSOPClassUID));
	} //end of getSOPHandler()
	
	/**
	 * Configures a presentation context and sends Association request response.
	 * 
	 * @return True if the Accociation is accepted, false otherwise.
	 */
	private boolean startAssociation() {
		try {
			InputStream in = mSocket.getInputStream();
			OutputStream out = mSocket.getOutputStream();

			// Bind an Association to the socket streams
			mAssociation = new Association(in, out);

			// A peer may be slow to send its request: it is read under the command time-out.
			mSocket.setSoTimeout(PROCESS_COMMAND_TIME_OUT);
			Request request = mAssociation.receiveAssociateRequest();
			mCallingTitle = request.getCallingTitle();
			mCalledTitle = request.getCalledTitle();
			
			String threadName = "From " + mCallingTitle 
						+ "@" + mSocket.getLocalAddress().getHostName()
						+ " to " + mCalledTitle
						+ "@" + mSocket.getLocalAddress().getHostName()
						+ " #" + Thread.currentThread().hashCode();
			// Names the thread after the association so its log lines can be told apart.
			Thread.currentThread().setName(threadName);
			
			// The policy decides acceptance from the request and the remote host name.
			Response response = mConnectionPolicy.getResponseOfAssociateRequest(request, mSocket.getInetAddress().getHostName());
			
			LOGGER.debug("Association request: Sending Associate Response.");
			// The response is sent whether the request is accepted or rejected. Only an
			// Acknowledge counts as accepted.
			mAssociation.sendAssociateResponse(response);
			
			if(response instanceof Acknowledge) {
				LOGGER.info("Association request accepted.");
				traceAckInfo((Acknowledge)response);
				return true;
			}
			else {
				LOGGER.error("Association request rejected.");
				return false;
			}
		} catch(IOException e) {
			LOGGER.error("Connection error - might be disconnected.", e);
		} catch(IllegalValueException e) {
			LOGGER.error("Dicom Protocol error.", e);
		} catch(UnknownUIDException e) {
			LOGGER.error("Dicom Protocol error.", e);
		}
		
		return false;
	} //end of startAssociation()
	
	/**
	 * Traces the accepted association's info in the logging system.
	 * 
	 * @param pAck The information about the accepted association.
	 */
	private void traceAckInfo(Acknowledge pAck){
		int nPC;
		
		nPC = pAck.getPresentationContexts();
		LOGGER.debug("There are %d accepted presentation contexts", Integer.valueOf(nPC));
		for(int i=0; i < nPC; i++) {
			// Only presentation contexts with result 0 are logged as accepted.
			if(pAck.getResult(i) == 0) {
				LOGGER.debug("Accepted presentation context : %d -- %d -- [%s]", Integer.valueOf(i),Byte.valueOf(pAck.getPresentationContextID(i)), pAck.getTransferSyntax(i).toLongString());
			}
		}
	} //end of traceAckInfo()

	/**
	 * Receives the Release request and sends a Release response.
	 */
	private void releaseAssociation() {
		String warningMsg = "Warning: Connection could not be properly released.";
		
		try {
			// The released event fires only when both the release request and the response
			// succeed.
			mAssociation.receiveReleaseRequest();
			mAssociation.sendReleaseResponse();
			LOGGER.info("Association released.");
			fireConnectionReleased();
		} catch(IllegalValueException e) {
			LOGGER.error(warningMsg, e);
		} catch(IOException e) {
			LOGGER.error(warningMsg, e);	
		}
	} //end of releaseAssociation()

	/**
	 * Waits for the Finish. (Receive Abort message).
	 */
	private void abortAssociation() {
		String warningMsg = "Warning: Anomaly when connection aborted by peer.";
		
		try {
			mAssociation.receiveAbort();
			LOGGER.info("Association aborted by peer.");
		} catch(IllegalValueException e) {
			LOGGER.warn(warningMsg, e);
		} catch(IOException e) {
			LOGGER.warn(warningMsg, e);
		}
		// The aborted event fires even when reading the abort fails.
		fireConnectionAborted();
	} //end of abortAssociation()
	
	/**
	 * Notifies when an association is disconnected.
	 */
	private void notifyUnexpectedDisconnection() {
		LOGGER.info("Association broke down.");
		fireConnectionAborted();
	} //end of notifyUnexpectedDisconnection()
	
	/**
	 * Close all connections and free the allocated resources.
	 */
	private void cleanRessources() {
		try {
			mSocket.close();
			LOGGER.debug("Socket is closed.");
		} catch(IOException ioe) {
			LOGGER.error("Impossible to close the socket connection.");
		}
	} //end of cleanRessources()
	
	/**
	 * Tests the verbose mode is set.
	 * 
	 * @return True if verbose mode is set, false otherwise.
	 */
	public boolean isVerbose() {
		return mVerbose;
	} //end of isVerbose()
	
	/**
	 * Changes the verbose mode value.
	 * 
	 * @param pVerbose the new verbose mode value.
	 */
	public void setVerbose(boolean pVerbose) {
		mVerbose = pVerbose;
	} //end of setVerbose()
	
	/**
	 * Tests the association is still alive.
	 * 
	 * @return True if the association is still alive, false otherwise.
	 */
	public boolean isActive() {
		return mActive.get();
	} //end of isActive()
	
	/**
	 * 'Force' the connection to close the socket as soon as possible.
	 * The stop is executed on the connection thread; this method waits until it is done.
	 */
	public synchronized void forceStop() {
		// Before the association is established, or after the loop has ended, this returns without
		// waiting.
		if (!isActive())
			return;
		
		// Only the first caller waits. A concurrent caller can enter while the first one waits,
		// because wait releases the monitor, and it then returns immediately.
		if (!mForceToStopFlag.compareAndSet(false, true))
			return;
		
		try {
			// Woken by notifyAll in run(); an interrupt ends the wait early.
			wait();
		}
		catch(InterruptedException pEx) {
			LOGGER.debug("Fail to wait until Connection closed. %s", pEx);
		}
	} //end of forceStop()
	
	/**
	 * Changes the isActive flag value.
	 * 
	 * @param pActive The new isActive flag value.
	 */
	private void setActive(boolean pActive) {
		mActive.set(pActive);
	} //end of setActive()
	
	/**
	 * Returns the socket associated to the connection.
	 * 
	 * @return The socket associated to the connection.
	 */
	public Socket getSocket() {
		return mSocket;
	} //end of getSocket()

	/**
	 * Returns the last opened Association.
	 * Be aware that this Association might be released yet.
	 * 
	 * @return Returns the last opened Association.
	 */
	public Association getAssociation() {
		return mAssociation;
	} // end of getAssociation()

	/**
	 * Returns the calling access title.
	 * 
	 * @return The calling access title.
	 */
	public String getCallingTitle() {
		return mCallingTitle;
	} //end of getCallingTitle()

	/**
	 * Returns the called title.
	 * 
	 * @return The called title.
	 */
	public String getCalledTitle() {
		return mCalledTitle;
	} //end of getCalledTitle()
	
	/**
	 * Returns the Dicom Response receiver.
	 * 
	 * @return The Dicom Response receiver.
	 */
	public DicomResponseReceiver getResponseReceiver() {
		return mResponseReceiver;
	}

	/**
	 * Sets the Dicom Response receiver.
	 * 
	 * @param pReceiver The Dicom Response receiver.
	 */
	public void setResponseReceiver(DicomResponseReceiver pReceiver) {
		mResponseReceiver = pReceiver;
	}

	/**
	 * Gets the transfer syntax used in this Dicom connection.
	 * 
	 * @return The transfer syntax constant.
	 */
	public static int getTransferSyntax() {
		// This is static and never reassigned in this class, so every connection reports the same
		// value, 8193.
		return mChosenTransferSyntax;
	}

	/**
	 * Adds an event listener for the connection status.
	 * 
	 * @param lstnr The event listener.
	 */
	public void addListener(IConnectionListener lstnr)
	{
	    mListeners.add(lstnr);
	}

	/**
	 * Removes an event listener for the connection status.
	 * 
	 * @param lstnr The event listener.
	 */
	public void removeListener(IConnectionListener lstnr)
	{
	    mListeners.remove(lstnr);
	}

	/**
	 * Returns the list of registered event listeners.
	 * 
	 * @return The list of event listener.
	 */
	private IConnectionListener[] getListeners()
	{
		// A snapshot, so listeners may unregister while notifications are being sent.
		return mListeners.toArray(new IConnectionListener[0]);
	}

	/**
	 * Notifies the event listeners that connection is established.
	 */
	protected void fireConnectionEstablished()
	{
		for(IConnectionListener l : getListeners()) {
	        l.onConnectionEstablished(this);
		}
	}

	/**
	 * Notifies the event listeners that connection is released.
	 */
	protected void fireConnectionReleased()
	{
		for(IConnectionListener l : getListeners()) {
	        l.onConnectionReleased(this);
		}
	}

	/**
	 * Notifies the event listeners that connection is aborted.
	 */
	protected void fireConnectionAborted()
	{
		for(IConnectionListener l : getListeners()) {
	        l.onConnectionAborted(this);
		}
	}

	/** Indicates if the connection is active. */
	private AtomicBoolean mActive = new AtomicBoolean(false);
	/** Indicates whether VERBOSE message are reported to the Logger. */
	private boolean mVerbose;
	/** List of the event listeners */
    private List<IConnectionListener> mListeners;
	/** The Reception of a incoming Response. */
	private DicomResponseReceiver mResponseReceiver;
	/** Deal with connection acceptance */
	private ConnectionPolicy mConnectionPolicy;
	/** The chosen transfer syntax UID. */
	private static int mChosenTransferSyntax = 8193;
	/** Set to request an immediate stop of the connection loop. */
	private AtomicBoolean mForceToStopFlag = new AtomicBoolean(false);

} //end of class Connection
