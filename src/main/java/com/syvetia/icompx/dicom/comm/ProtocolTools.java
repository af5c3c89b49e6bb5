package com.syvetia.icompx.dicom.comm;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.TagValue;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.DimseUtil;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icompx.dicom.utilities.jdt.DicomUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Contains method allowing to enter with peers into DICOM protocol : associations, different services.
 *
 */
public final class ProtocolTools implements CommandStatuses {
	
	/**
	 * Default logger to be used when no other logger is specified.
	 */
	protected static final Logger LOGGER = Logger.getLogger(); //Default Logger retrieval

	/**
	 * Maximum PDU length proposed to the peer in every association request built here; 32768 bytes
	 * is 32 KiB.
	 */
	private static final int MAX_PDU_SIZE = 32768;

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private ProtocolTools() {
	}       

	/**
	 * Utility method intended to negotiate DICOM associations.
	 * Establishes socket connection to given host/port. Negotiates an association with CalledTitle based on given
	 * abstract and transfer syntax. Returns negotiated association and created socket object so each service
	 * can release association and close related socket when done.
	 * 
	 * @param pCallingTitle the calling application entity title
	 * @param pCalledTitle the called application entity title
	 * @param pHost
	 * @param pPort
	 * @param pAbstractSyntaxes
	 * @param pTransferSyntaxes
	 * @param pImplementationClassUID if specified, the uid to pass for implementation class uid,
	 * otherwise the default one will be used.
	 * @return Vector containing 2 Objects if established association and null otherwise. Vector contains the negotiated
	 * association as index 0 and the created socket as index 1. Object at index 0 is an Association and object
	 * at index 1 is a Socket.
	 */
	public static Vector negociateAssociation(final String pCallingTitle, final String pCalledTitle,  
						  final String pHost, final int pPort, final int[] pAbstractSyntaxes, 
						  final int[][] pTransferSyntaxes, final String pImplementationClassUID) 
	{
	    LOGGER.debug("negociateAssociation(%s, %s, %s, %d)", pCallingTitle, pCalledTitle, pHost, pPort);
        
        // opens socket
        Socket socket = null;
	    // Callers treat a null result as "no usable association", whatever the cause: an
	    // unreachable host, a length mismatch, a rejection, an abort or an exception.
	    try {
	        socket = new Socket(pHost, pPort);
			final Association association = new Association(socket.getInputStream(), socket.getOutputStream());

			// The implementation class UID is set before the associate request is sent below; when
			// it is null, the association keeps its default.
			if (pImplementationClassUID != null) {
				association.setImplementationClassUID(pImplementationClassUID);
			}

			final Request request = new Request();
			
			final int nbPresentationContext = pAbstractSyntaxes.length; 
			// The two arrays are parallel. Entry i of pAbstractSyntaxes is paired with the
			// transfer syntax list at pTransferSyntaxes[i] to form one presentation context. On a
			// mismatch, null is returned before anything is sent to the peer.
			if (nbPresentationContext != pTransferSyntaxes.length) {
				LOGGER.error("Size mismatch between Abstract Syntax vector (%s) and Transfer Syntax vector (%s)", 
								new Integer(nbPresentationContext), new Integer(pTransferSyntaxes.length));
				socket.close();
				return null;
			}
			
			for (int i = 0; i < nbPresentationContext; i++) {
				request.addPresentationContext(pAbstractSyntaxes[i], pTransferSyntaxes[i]);
			}

			request.setCallingTitle(pCallingTitle);
			request.setCalledTitle(pCalledTitle);
			request.setMaxPduSize(MAX_PDU_SIZE);
			
			association.sendAssociateRequest(request);
			LOGGER.debug("Sent association request: %s.", request);

			// The response is read only after the request has been sent; its concrete type decides
			// the outcome below.
			final Response response = association.receiveAssociateResponse();
			LOGGER.debug("Received association response: %s.", response);

			// depending on association response, either success or error is returned
			if (response instanceof Acknowledge) {
                LOGGER.debug("Association accepted by peer.");
				// Callers read this pair by index and cast it, so the order matters: the
				// Association goes at index 0 and the Socket at index 1.
				Vector answer = new Vector(2);
				answer.add(0, association);
				answer.add(1, socket);
				return answer;
			} else if (response instanceof Reject) {
                LOGGER.error("Association rejected by peer."); 
			} else if (response instanceof Abort) {
                LOGGER.error("Association aborted by peer.");
			} else {
                LOGGER.error("Unknown association response.");
			}
			// No association: the connection ends here.
			socket.close();
		} catch (Exception exc) {
            LOGGER.error("Error during association negotiation.", exc);
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ioe) {
                LOGGER.error("Error: cannot close socket.", ioe);
            }
		}
        return null;
	}
	
	/**
	 * Release given association and close given socket.
     * @param pAssociation
     * @param pSocket
	 */
	public static void releaseAssociation(final Association pAssociation, final Socket pSocket) {
	    LOGGER.debug("releaseAssociation()");
		// The release exchange and the socket close are in separate try blocks, so the socket is
		// still closed when the release fails. A null pAssociation raises an exception that the
		// first catch logs.
		try {
			pAssociation.sendReleaseRequest();
			pAssociation.receiveReleaseResponse();
		} catch (Exception exc) {
			LOGGER.error("Error when releasing association.", exc);
		}
        try {
        	if (pSocket != null) {
	            pSocket.close();
        	}
        } catch (Exception exc) {
            LOGGER.error("Error when releasing association.", exc);
        }
	}

	/**
	 * Sends association reject message to peer with given reason.  Is being used when the Server must reject
	 * answer an association request.
     * @param pSocket Server side socket containing client connection.
     * @param pResult  Reject Result.
     * @param pSource  Reject source.
     * @param pReason  Reject reason.
     * @return true if message successfully sent and false otherwise.
	 */
	public static boolean sendAssociationReject(final Socket pSocket, final int pResult, 
				    final int pSource, final int pReason) 
	{
		// This builds a temporary Association over the already accepted connection only to send
		// the reject. The socket is left open, so closing it is up to the caller.
		InputStream in;
		OutputStream out;
		try {
			in = pSocket.getInputStream();
			out = pSocket.getOutputStream();
		} catch (IOException exc) {
			LOGGER.error("Unable to send association reject - socket not available.", exc);
			return false;
		}
		final Association association = new Association(in, out);

		final Reject reject = new Reject(pResult, pSource, pReason);
		try {
			association.sendAssociateResponse(reject);
		} catch (IOException exc) {
			LOGGER.error("Unable to send association reject - socket not available.", exc);
			return false;
		} catch (IllegalValueException exc) {
			LOGGER.error("Unable to send association reject.", exc);
			return false;
		}

		return true;
	}
	
	/**
	 * Creates server socket on given port. Returns created server socket.
     * @param pPort
     * @return ServerSocket  initialized socket or null if already processing.
	 */
	public static ServerSocket initServerSocket(final int pPort) {
		ServerSocket socket;
		try {
			// Binding fails when the port is already in use, among other causes. Callers must
			// check for null rather than expect an exception.
			socket = new ServerSocket(pPort);
		} catch (final IOException exc) {
			LOGGER.error("ServerSocket not initialized - Might be because Server is already running.", exc);
			return null;
		}

		LOGGER.info("Server socket initialized on port %d.", new Integer(pPort));
		return socket;
	}

	/**
	 * Utility method intended to send a C-Store request to a remote SCP.
     * @param pData  dicom object to send
     * @param pCallingTitle the calling AE title
     * @param pCalledTitle called AE title
     * @param pHost
     * @param pPort
     * @param pImplementationClassUID the implementation class uid to use during C-STORE negotiation if not null.
     * @return result Returns result of the C-STORE request.
	 */
	public static StorageResult sendStoreRequest(
						final DicomObject pData, final String pCallingTitle, final String pCalledTitle,
						final String pHost, final int pPort, final String pImplementationClassUID) 
	{
	    Socket socket = null;
		UIDEntry abstractSyntaxID;
		int[] abstractSyntaxes;
		int[][] transferSyntaxes;
		
	    // A null return means no store was attempted: the abstract syntax was unknown or
	    // negotiation failed. Otherwise the result comes from the association-level overload.
	    try {
			/* Extract abstract syntax from File Meta Information (media storage SOP class UID) */
			int abstractSyntax;
			try {
				// If tag 62 holds a UID the dictionary does not know, the lookup throws. The
				// method then returns null without connecting.
				abstractSyntaxID = UID.getUIDEntry(pData.getS(62));
				abstractSyntax = abstractSyntaxID.getConstant();
			} catch (final Exception exc) {
			    LOGGER.error("Failed to identify abstract syntax.", exc);
				return null;
			}

			/* Build abstract syntax for only supported transfer syntax */
			abstractSyntaxes = new int[1];
			abstractSyntaxes[0] = abstractSyntax;
			// Only one presentation context is proposed, with the single transfer syntax 8193. If
			// the peer does not accept it, negotiation fails.
			transferSyntaxes = new int[1][1];
			transferSyntaxes[0][0] = 8193;
			
			/* Negociate */
			Vector answer = negociateAssociation(pCallingTitle, pCalledTitle, pHost, pPort, 
                                                 abstractSyntaxes, transferSyntaxes, pImplementationClassUID);
			if (answer == null) {
			    LOGGER.error("Failed to negotiate association with %s, port %s for abstract syntax %s.", 
				              pHost, new Integer(pPort), abstractSyntaxID.getValue());
				return null;
			}
			
            final Association association = (Association) answer.elementAt(0);
            socket = (Socket)answer.elementAt(1);

			StorageResult result = sendStoreRequest(association, pData, abstractSyntax, pCalledTitle);
			
			// releaseAssociation already closes the socket. The finally block below closes it
			// again, which has no effect on a closed Java socket, and it also covers an exception
			// thrown before this point.
			releaseAssociation(association, socket);
			
			return result;
	    } finally {
	        try { 
	            if (socket != null) {
	                socket.close(); 
	            }
	        } catch (IOException ioe) {
		        LOGGER.error("Error: cannot close socket.", ioe);
	        }
	    }
	}

	/**
	 * Utility method intended to send a C-Store request over an existing connection to a remote SCP.
     * @param pAssociation the existing association to use for sending.
     * @param pData the dicom object to be send as result of the request.
     * @param pSopClassUID the sopclass uid
     * @param pCalledTitle the called ae title
     * @return Request outcome.
	 */
	public static StorageResult sendStoreRequest(
								final Association pAssociation, final DicomObject pData, 
										final int pSopClassUID, final String pCalledTitle)
	{
		LOGGER.debug("Store(%s, %s, %s)", pAssociation, pData, pCalledTitle);
		// A null dataset returns null without sending, unlike every other failure here, which
		// returns a StorageResult.
		if (pData == null) {
		    return null;
		}
		// The message ID, move ID and priority are fixed, so every store sent through this method
		// uses message ID 1.
		final int messageId = 1;
		final String moveId = "1";
		final int priority = 0;
		try {
			// The affected SOP instance UID is taken from tag 63 of the dataset being stored.
			final DicomObject request = DimseUtil.createStoreRequest(new Integer(messageId), 
					   new Integer(pSopClassUID), new Integer(priority), pData.getS(63), 
                       pCalledTitle, moveId);

            pAssociation.send(pSopClassUID, request, pData);
			// The association status is only logged here. The response is read next whatever that
			// status is.
			final int status = pAssociation.peek();
            LOGGER.debug("Store status : %s.", getAssociationStatusDescription(status));
			final DicomObject command = pAssociation.receiveCommand();
            if (command == null) {
                LOGGER.debug("COMMAND NOT FOUND???");
	            return new StorageResult(StorageResult.CANNOT_UNDERSTAND, 
	    									 "Protocol mismatch - command not found");
            }
            LOGGER.debug("Command received : %s.", DicomUtilities.dump(command));
            // retrieve status and error comment of command
            StorageResult result = new StorageResult(command.getI(9), 
                                                         command.getS(11));
            if (result.getStatus() ==  StorageResult.SUCCESS) {
                LOGGER.info("Data sent successfully.");
            } else {
                LOGGER.error("Data rejected : %s.", command.get(11));
            }
            return result;
			
		} catch (final Exception exc) {
            String msg = "Error when sending request - " + exc;
            LOGGER.error(msg, exc);
			return new StorageResult(StorageResult.CANNOT_UNDERSTAND, msg);
		}
	}


    /**
     * This connects, proposes two presentation contexts (4097 and pQRSOPModel, each with transfer
     * syntax 8193), runs the C-MOVE and always releases the association afterwards.
     */
    public static int sendMoveRequest(final String pCallingTitle, final String pCalledTitle, final String pHost, 
                                      final int pPort, final String pImplementationClassUID, final int pQRSOPModel, 
                                      final String pPatientID, final String pStudyInstanceUID, 
                                      final String pSeriesInstanceUID, final String pSOPInstanceUID, 
                                      final String pMoveDestination, final int pSopClassUid, 
                                      final String pQueryRetrieveLevel,
                                      final int pMessageId, final int pPriority) 
    {
        LOGGER.debug("sendMove(CallingTitle: %s, CalledTitle : %s, Host: %s, Port: %d," +
                        " ImplementationClassUID: %s, QueryRetrieveSOPModel: %d) " +
                         "##################################################", 
                        pCallingTitle, pCalledTitle, pHost, new Integer(pPort), 
                        pImplementationClassUID, new Integer(pQRSOPModel));       
        
        // The abstract syntax array and the transfer syntax array must have the same length: 2
        // here, as negociateAssociation checks.
        final int[] abstractSyntaxes = new int[2];
        abstractSyntaxes[0] = 4097;
        abstractSyntaxes[1] = pQRSOPModel; 
                
        final int[][] transferSyntaxes = new int[2][1];
        transferSyntaxes[0][0] = 8193;
        transferSyntaxes[1][0] = 8193;

        // negotiate association vector.
        Vector answer = 
            ProtocolTools.negociateAssociation(pCallingTitle, pCalledTitle, pHost, pPort, abstractSyntaxes, 
                                               transferSyntaxes, pImplementationClassUID);

        // Negotiation failure returns 272. This is not one of the StorageResult constants, so
        // callers must check for it separately.
        if (answer == null) {
            LOGGER.error("Failed to negotiate association with %s, port %s.", pHost, pPort);
            return 272;
        }

        Association association = (Association)answer.elementAt(0);
        Socket socket = (Socket) answer.elementAt(1);
        
        try {
            return sendMoveRequest(association, pPatientID, pStudyInstanceUID, pSeriesInstanceUID, 
                                               pSOPInstanceUID, pMoveDestination, pSopClassUid, pQueryRetrieveLevel,
                                               pMessageId, pPriority);
        } finally {
            ProtocolTools.releaseAssociation(association, socket);
        }
    }


    public static int sendMoveRequest(final Association pAssociation, final String pPatientID, 
                                      final String pStudyInstanceUID, final String pSeriesInstanceUID, 
                                      final String pSOPInstanceUID, final String pMoveDestination, 
                                      final int pSopClassUid, final String pQueryRetrieveLevel, final int pMessageId, 
                                      final int pPriority) 
    {
        // build dataset to send w/ move.
        DicomObject searchCriteria = new DicomObject();
        // Null values are set on purpose, so that these keys are present in the identifier as well
        // as the matching values.
        try {
            // we must specify all of the elements in the dataset. This is because we want 
            // a subset to be returned - if we specify only a subset of the elements, 
            // this means that we are actually searching for all elements which match 
            // these attributes.
            searchCriteria.set(78, pQueryRetrieveLevel); // query/retrieve level
            searchCriteria.set(63, pSOPInstanceUID); // SOP instance UID
            searchCriteria.set(426, pSeriesInstanceUID); // series instance UID
            searchCriteria.set(425, pStudyInstanceUID); // study instance UID
            searchCriteria.set(64, null);  // study date, to be used as attribute of retrieved dataset
            searchCriteria.set(65, null); // series date, to be used as attribute of retrieved dataset
            searchCriteria.set(147, null);  // patient's name, to be used as attribute of retrieved dataset
            searchCriteria.set(148, pPatientID); // patient id
        
        } catch (Exception exc) {
            LOGGER.error("Error while building search criteria for C-MOVE request.", exc);
            // FAILURE_UNABLE_TO_PROCESS has the same value (0xC000) as CANNOT_UNDERSTAND, which
            // the association-level overload returns for send errors.
            return StorageResult.FAILURE_UNABLE_TO_PROCESS;
        }
        
        return sendMoveRequest(pAssociation, searchCriteria, pMoveDestination, pSopClassUid, pMessageId, pPriority);
    }


    /**
     * This is the same flow as the field-based overload, but it uses a prebuilt identifier. A null
     * pCriteria reaches setIfNull unchanged.
     */
    public static int sendMoveRequest(final String pCallingTitle, final String pCalledTitle, final String pHost, 
                                      final int pPort, final String pImplementationClassUID, 
                                      final int pQRSOPModel, final DicomObject pCriteria, 
                                      final String pMoveDestination, final int pSopClassUid,
                                      final int pMessageId, final int pPriority) 
    {
        LOGGER.debug("sendMove(CallingTitle: %s, CalledTitle: %s, Host: %s, Port: %d, " +
                        "ImplementationClassUID: %s) " +
                        "##################################################",  
                        pCallingTitle, pCalledTitle, pHost, new Integer(pPort), pImplementationClassUID);        
        
        final int[] abstractSyntaxes = new int[2];
        abstractSyntaxes[0] = 4097;
        abstractSyntaxes[1] = pQRSOPModel; 
                
        final int[][] transferSyntaxes = new int[2][1];
        transferSyntaxes[0][0] = 8193;
        transferSyntaxes[1][0] = 8193;

        // negotiate association vector.
        Vector answer = 
            ProtocolTools.negociateAssociation(pCallingTitle, pCalledTitle, pHost, pPort, abstractSyntaxes, 
                                               transferSyntaxes, pImplementationClassUID);

        // As in the other connecting overload, 272 signals a negotiation failure.
        if (answer == null) {
            LOGGER.error("Failed to negotiate association with %s, port %s.", pHost, pPort);
            return 272;
        }

        Association association = (Association)answer.elementAt(0);
        Socket socket = (Socket) answer.elementAt(1);
        
        try {
            return sendMoveRequest(association, pCriteria, pMoveDestination, pSopClassUid, 
                                                   pMessageId, pPriority);
        } finally {
            ProtocolTools.releaseAssociation(association, socket);
        }
    }



    /**
     * The returned int mixes the peer's final C-MOVE status with CANNOT_UNDERSTAND for local
     * failures, and both can be 0xC000.
     */
    public static int sendMoveRequest(final Association pAssociation, final DicomObject pCriteria, 
                                      final String pMoveDestination, final int pSopClassUid,
                                      final int pMessageId, final int pPriority) 
    {
        LOGGER.debug("sendMove(CRITERIA:%s%s, %d, %d, %d) " +
                        "##################################################", 
                        DicomUtilities.dump(pCriteria), pMoveDestination, new Integer(pSopClassUid), 
                        new Integer(pMessageId), new Integer(pPriority));
        
        try {
            /*
             * we must specify all of the elements in the dataset. This is because we want 
             * a subset to be returned - if we specify only a subset of the elements, 
             * this means that we are actually searching for all elements which match 
             * these attributes.
             */
            DicomUtilities.setIfNull(pCriteria, 78, "IMAGE"); // retrieve level defaults to IMAGE
            DicomUtilities.setIfNull(pCriteria, 63, null); // all SOP will be returned - not just 1
            DicomUtilities.setIfNull(pCriteria, 426, null); // all Series for this study will be returned - not just 1
            DicomUtilities.setIfNull(pCriteria, 425, null); // all Studies will be returned - not just 1
            DicomUtilities.setIfNull(pCriteria, 64, null);  // study date, to be used as attribute of retrieved dataset
            DicomUtilities.setIfNull(pCriteria, 65, null); // series date, to be used as attribute of retrieved dataset
            DicomUtilities.setIfNull(pCriteria, 147, null);  // patient's name, to be used as attribute of retrieved dataset
            DicomUtilities.setIfNull(pCriteria, 148, null);  // patient id, to be used as attribute of retrieved dataset
            
            // build the move request.
            DicomObject query = DimseUtil.createMoveRequest(new Integer(pMessageId), new Integer(pSopClassUid), 
                                                              new Integer(pPriority), pMoveDestination);
            
            LOGGER.debug("About to send C-MOVE Query : %s - Search Criteria : %s", 
                            DicomUtilities.dump(query), DicomUtilities.dump(pCriteria));
            
            // send query
            pAssociation.send(pSopClassUid, query, pCriteria);
            // A value of 10 is the status that getAssociationStatusDescription names PDATA_PDU.
            // Any other value ends the loop below.
            int connectionStatus = pAssociation.peek();
            LOGGER.debug("Association status = %s", ProtocolTools.getAssociationStatusDescription(connectionStatus));

            // retrieve results while P-DATA PDUs are received.
            while (connectionStatus == Association.PDATA_PDU) {
                // Each pending response (0xFF00) is followed by another peek. The first
                // non-pending status is the final answer and is returned immediately.
                DicomObject command = pAssociation.receiveCommand();
                
                LOGGER.debug("Received command %s", DicomUtilities.dump(command));
                
                // get status of command.
                int status = command.getI(9);
                
                // 0xFF00 is the pending status
                if (status != 0xFF00) {
                    // last received response...
                    LOGGER.debug("Finished receiving 'C-STORE' responses...");
                    return status;
                }
                
                // If the status leaves PDATA_PDU before a final response arrives, for example on a
                // release or an abort, the loop exits and the method falls through to
                // CANNOT_UNDERSTAND.
                connectionStatus = pAssociation.peek();
                LOGGER.debug("Association status = %s", ProtocolTools.getAssociationStatusDescription(connectionStatus));
            }
        } catch (IOException e) {
            LOGGER.error("IO error when sending C-MOVE request.", e);
            return StorageResult.CANNOT_UNDERSTAND;
        } catch (Exception e) {
            LOGGER.error("Error when sending C-MOVE request.", e);
            return StorageResult.CANNOT_UNDERSTAND;
        }
        return StorageResult.CANNOT_UNDERSTAND;
    }
    
    /**
     * This always returns a two-element array of command and data. The data slot stays null when
     * command field 8 equals 257.
     */
    public static DicomObject[] sendNGetRequest(
                    Association pAssociation, int pMsgId, int pSOPClassUID, String pSOPInstanceUID, 
                    int[] pRequestedAttributes) 
        throws DicomException, IllegalValueException, IOException, UnknownUIDException {

        DicomObject request = DimseUtil.createNGetRequest(new Integer(pMsgId), new Integer(pSOPClassUID), 
                                                               pSOPInstanceUID, null);
        
        // Each requested tag is split into a group and element pair and stored as value i of tag
        // 16. An empty array leaves tag 16 unset.
        for (int i = 0; i < pRequestedAttributes.length; i++) {
            int[] code = new int[2];
            code[0] = DDictBase.getGroup(pRequestedAttributes[i]);
            code[1] = DDictBase.getElement(pRequestedAttributes[i]);
            request.set(16, code, i);
        }
                
        pAssociation.send(pSOPClassUID, request, null);
        // Anything other than PDATA_PDU next on the association is treated as a lost connection
        // and raised as an IOException.
        if (pAssociation.peek() != Association.PDATA_PDU) {
    	    throw new IOException("Unable to get response to N-GET request - might be disconnected");
        }
        
        DicomObject command = pAssociation.receiveCommand();
        DicomObject data = null;
        // A data set is read only when field 8 of the response differs from 257. Otherwise nothing
        // more is taken from the association for this exchange.
        if (command.getI(8) != 257) {
            data = pAssociation.receiveData();
        }
        
        return new DicomObject[] { command, data };
    }
    
    
    /**
     * Only the response command is returned. Any data set that follows it is not read here.
     */
    public static DicomObject sendNCreateRequest(
                   Association pAssociation, int pMsgId, int pSOPClassUID, String pSOPInstanceUID, 
                   Map pAttributeList) 
        throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        
        DicomObject request = DimseUtil.createCreateRequest(new Integer(pMsgId), new Integer(pSOPClassUID), 
                                                                    pSOPInstanceUID, false);
        
        associationSendRequest(pAssociation, pSOPClassUID, pAttributeList, request);
        
        if (pAssociation.peek() != Association.PDATA_PDU) {
    	    throw new IOException("Unable to get response to N-CREATE request - might be disconnected");
        }
        
        return pAssociation.receiveCommand();
    }


    /**
     * Attributes are set directly on the request command, and no separate data set is sent. Keys
     * must be Integer tags, or the cast throws a ClassCastException. A null map sends the bare
     * request.
     */
    private static void associationSendRequest(Association pAssociation, int pSOPClassUID, Map pAttributeList, 
                                               DicomObject pRequest) 
        throws DicomException, IOException, IllegalValueException {

        if (pAttributeList != null) {
            for (Iterator iter = pAttributeList.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                int tag = ((Integer)entry.getKey()).intValue();
                Object value = entry.getValue();
                // add attribute to outgoing dataset
                pRequest.set(tag, value);
            }
        }
        
        pAssociation.send(pSOPClassUID, pRequest, null);
    }


    public static DicomObject sendNCreateRequest(
                   Association pAssociation, int pMsgId, int pSOPClassUID, String pSOPInstanceUID, 
                   DicomObject pAttributes) 
        throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        
        // The last argument is true exactly when pAttributes is sent as the data set below.
        DicomObject request = DimseUtil.createCreateRequest(new Integer(pMsgId), new Integer(pSOPClassUID), 
                                                                    pSOPInstanceUID, (pAttributes != null));
        
        pAssociation.send(pSOPClassUID, request, pAttributes);
        
        if (pAssociation.peek() != Association.PDATA_PDU) {
    	    throw new IOException("Unable to get response to N-CREATE request - might be disconnected");
        }
        
        return pAssociation.receiveCommand();
    }


    /**
     * This follows the same response handling as sendNGetRequest: command and data, with data null
     * when field 8 equals 257.
     */
    public static DicomObject[] sendNSetRequest(
                   Association pAssociation, int pMsgId, int pSOPClassUID, String pSOPInstanceUID, 
                   Map pAttributeList) 
        throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        
        DicomObject request = DimseUtil.createSetRequest(new Integer(pMsgId), new Integer(pSOPClassUID), pSOPInstanceUID);

        associationSendRequest(pAssociation, pSOPClassUID, pAttributeList, request);
        
        if (pAssociation.peek() != Association.PDATA_PDU) {
    	    throw new IOException("Unable to get response to N-SET request - might be disconnected");
        }
        
        DicomObject command = pAssociation.receiveCommand();
        DicomObject data = null;
        if (command.getI(8) != 257) {
            data = pAssociation.receiveData();
        }
        
        return new DicomObject[] { command, data };
    }


    public static DicomObject[] sendNSetRequest(
                   Association pAssociation, int pMsgId, int pSOPClassUID, String pSOPInstanceUID, 
                   DicomObject pAttributes) 
        throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        
        DicomObject request = DimseUtil.createSetRequest(new Integer(pMsgId), new Integer(pSOPClassUID), pSOPInstanceUID);
        // Elements are copied into a fresh object rather than sending pAttributes itself. A data
        // set is always sent, and it is empty when pAttributes is null.
        DicomObject data = new DicomObject();
        // build dataset to be sent
        if (pAttributes != null) {
            Enumeration vrs = pAttributes.enumerateVRs(false);
            while (vrs.hasMoreElements()) {
                TagValue tagValue = (TagValue)vrs.nextElement();
                DicomUtilities.copyTag(tagValue, data);
            }
        }
        
        pAssociation.send(pSOPClassUID, request, data);
        
        if (pAssociation.peek() != Association.PDATA_PDU) {
    	    throw new IOException("Unable to get response to N-SET request - might be disconnected");
        }
        
        // The result is a two-element array. responseData stays null when field 8 of the response
        // equals 257.
        DicomObject command = pAssociation.receiveCommand();
        DicomObject responseData = null;
        if (command.getI(8) != 257) {
            responseData = pAssociation.receiveData();
        }
        
        return new DicomObject[] { command, responseData };
    }


    public static DicomObject sendNDeleteRequest(
                   Association pAssociation, int pMsgId, int pSOPClassUID, String pSOPInstanceUID) 
        throws DicomException, IllegalValueException, IOException, UnknownUIDException {
        
        DicomObject request = 
                    DimseUtil.createDeleteRequest(new Integer(pMsgId), new Integer(pSOPClassUID), pSOPInstanceUID);
        
        pAssociation.send(pSOPClassUID, request, null);
        
        if (pAssociation.peek() != Association.PDATA_PDU) {
    	    throw new IOException("Unable to get response to N-DELETE request - might be disconnected");
        }
        
        // Only the response command is returned.
        return pAssociation.receiveCommand();
    }
    

    /**
     * This is used for logging association status values. It returns null for any code it does not
     * list.
     */
    public static String getAssociationStatusDescription(int pStatus) {
    	switch (pStatus) {
    	    case Association.PDATA_PDU:
    	        return "PDATA_PDU";
    	    case Association.RELEASE_REQUEST:
    	        return "RELEASE_REQUEST";
    	    case Association.ABORT:
    	        return "ABORT";
    	    case Association.RELEASE_RESPONSE:
    	        return "RELEASE_RESPONSE";
    	    case Association.ASSOCIATE_REQUEST:
    	        return "ASSOCIATE_REQUEST";
    	    case Association.ASSOCIATE_ACKNOWLEDGE:
    	        return "ASSOCIATE_ACKNOWLEDGE";
    	    case Association.ASSOCIATE_REJECT:
    	        return "ASSOCIATE_REJECT";
    	    default:
    	        return null;
    	}
    }


    /**
     * This maps command field codes to names for diagnostics. Unlisted codes give null.
     */
    public static String getCommandTypeDescription(int pType) {
    	switch (pType) {
    		case 1:
    		    return "C_STORE_REQUEST";
    		case 32769:
    		    return "C_STORE_RESPONSE";
    		case 32:
    		    return "C_FIND_REQUEST";
    		case 4095:
    		    return "C_CANCEL_FIND_REQUEST";
    		case 32800:
    		    return "C_FIND_RESPONSE";
    		case 16:
    		    return "C_GET_REQUEST";
    		case 32784:
    		    return "C_GET_RESPONSE";
    		case 33:
    		    return "C_MOVE_REQUEST";
    		case 32801:
    		    return "C_MOVE_RESPONSE";
    		case 48:
    		    return "C_ECHO_REQUEST";
    		case 32816:
    		    return "C_ECHO_RESPONSE";
    		case 256:
    		    return "N_EVENT_REPORT_REQUEST";
    		case 33024:
    		    return "N_EVENT_REPORT_RESPONSE";
    		case 272:
    		    return "N_GET_REQUEST";
    		case 33040:
    		    return "N_GET_RESPONSE";
    		case 288:
    		    return "N_SET_REQUEST";
    		case 33056:
    		    return "N_SET_RESPONSE";
    		case 304:
    		    return "N_ACTION_REQUEST";
    		case 33072:
    		    return "N_ACTION_RESPONSE";
    		case 320:
    		    return "N_CREATE_REQUEST";
    		case 33088:
    		    return "N_CREATE_RESPONSE";
    		case 336:
    		    return "N_DELETE_REQUEST";
    		default:
    		    return null;
    	}
    }
}
