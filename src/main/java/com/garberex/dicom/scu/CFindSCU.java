package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.CFindStatus;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SCU for C-FIND service as specified in DICOM-PS3.7.
 */
public class CFindSCU
{
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(CFindSCU.class);

    // ** Fields ** ----------------------------------------

    private AssociationIO association;

    private int presentationContextId;

    private SOPClassUID sopClassUID;
    


    /**
     * Set by ccancelfind, cleared by cfind for each request. Once true, pending datasets still
     * reach the handler but are no longer added to the result, and a cancel status counts as
     * expected.
     */
    private boolean canceled = false;

    /**
     * Holds the last C-FIND request written, so that ccancelfind can build a cancel for it. It
     * stays null until cfind has written one.
     */
    private Command requestCommand = null;

    
    
    // = = = =  Public  = = = =

    /**
     * Callback to handle C-FIND responses.
     */
    public static interface ResponseHandler
    {
        /** Called for intermediate (pending) C-FIND responses. */
        void pending(Dimse dimse);
        /** Called for succesful C-FIND responses. */
        void success(Dimse dimse);
        /** Called for failed C-FIND responses. */
        void failed(Dimse dimse);
        /** Called for canceled C-FIND responses. */
        void canceled(Dimse dimse);
    }

    
    
    // ** Construction ** ----------------------------------------

    
    /**
     * Constructs C-FIND SCU for specified association with specified
     * presentation context id.
     */
    public CFindSCU(AssociationIO association, int presentationContextId, SOPClassUID sopClassUID) {
        this.association = association;
        this.presentationContextId = presentationContextId;
        this.sopClassUID = sopClassUID;
    }
    

    /**
     * Returns underlying association.
     */
    public AssociationIO getAssociationIO() {
        return association;
    }



    /**
     * Executes C-FIND, and returns C-FIND response datasets.
     * The responseHandler is used to be notified of pending, success, failed and
     * canceled notifications. Note that this method blocks until the C-FIND request is
     * finished. 
     */
    public Collection cfind(DicomObject queryRetrieveAttributes, int priority,
        ResponseHandler responseHandler)
        throws SCUException, DicomException, IOException
    {
        // A fresh id is taken from SCUFactory on each call.
        int messageId = SCUFactory.getMessageID();
        Command cFindReq = Command.createCFindReq(messageId, sopClassUID.getConstant(), priority);
        Dimse dimseRequest = new Dimse(presentationContextId, cFindReq, queryRetrieveAttributes);
        association.write(dimseRequest);
        // Stored only after the write has returned. A failed write leaves the previous value, or
        // null, in place.
        this.canceled = false;
        this.requestCommand = cFindReq;
        
        List result = new ArrayList();

        boolean finished = false;
        // Loops until handleResponse reports a final, non-pending response. Any message type other
        // than 1004 ends the call with an exception instead.
        while (!finished) {
            ULServiceMessage serviceMessage = null;
            // Read response
            serviceMessage = association.read();
            // Handle pdu
            switch (serviceMessage.getMessageType()) {
                case 1004 :
                    // Handle response
                    finished = handleResponse(result, (Dimse) serviceMessage, responseHandler);
                    break;
                case 1007 :
                    log.error("abort received when expecting dimse: " + serviceMessage);
                    throw new SCUException("abort received when expecting dimse: " + serviceMessage);
                default :
                    log.error("unexpected pdu received when expecting dimse: " + serviceMessage);
                    throw new SCUException("unexpected pdu received when expecting dimse: "
                        + serviceMessage);
            }
        }

        // Contains only the datasets of pending responses read before a cancel was sent. It may be
        // empty, for example when the first response is already final.
        return result;
    }


    /**
     * Send C-CANCEL-FIND. This can be used to request cancelation of this particular C-FIND request.
     */
    public void ccancelfind() throws SCUException, DicomException, IOException {

        // A cancel needs the request command to refer to, so it is refused before cfind has
        // written one.
        if (requestCommand == null) {
            log.error("error sending C-CANCEL-FIND: unable to cancel before C-FIND request has been sent");
            throw new SCUException ("error sending C-CANCEL-FIND: unable to cancel before C-FIND request has been sent");
        }
        
        Command cancelReq = Command.createCCancel(requestCommand);
        Dimse dimseRequest = new Dimse(presentationContextId, cancelReq, null);
        association.write(dimseRequest);
        // Set only after the cancel is written. Pending datasets added before this point stay in
        // the result.
        canceled = true;

    }

    
    /**
     * Handles a response dimse, returns boolean indicating whether the response was
     * final, i.e. anything but pending.
     */
    private boolean handleResponse(List pendingResults, Dimse response,
        ResponseHandler responseHandler) throws IOException, DicomException, SCUException
    {
        // Get command of response
        Command command = response.getCommand();

        // Validate command: must be a C-FIND-RSP
        if (command.getCommandType() != 0x8020) {
            log.error("unexpected response command received: " + command.getCommandName()
                + ", aborting");
            // The abort is written before throwing, so the peer is told the association is being
            // dropped.
            association.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED));
            throw new SCUException("unexpected response command received: "
                + command.getCommandName() + ", aborting");
        }


        // Process status
        CFindStatus status = CFindStatus.fromCode(command.getStatus());
        // Exactly one branch applies per response. Every branch except pending reports a final
        // response and so stops the read loop in cfind.
        if (status.isSuccess()) {
            responseHandler.success(response);
            log.debug("received success C-FIND response");
            return true;
        } else if (status.isPending()) {
            responseHandler.pending(response);
            if (!canceled) {
                log.debug("received pending C-FIND response, adding response dataset to collection");
                pendingResults.add(response.getDataSet());
            } else {
                log.debug("received pending C-FIND response when already canceled, omitting response dataset from collection");
            }
            return false;
        } else if (status.isFailure()) {
            responseHandler.failed(response);
            return true;
        } else if (status.isCancel()) {
            responseHandler.canceled(response);
            // A cancel status is final either way. When no cancel was sent, it is only logged.
            if (canceled)
                return true;
            else {
                log.error("unexpected status of canceled in C-FIND response");
                return true;
            }   
        } else if (status.isUnknown()) {
            log.error("unknown status code returned for C-FIND: " + status + "," + "aborting");
            // As with a wrong command type, the abort is written before throwing.
            association.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED));
            throw new SCUException("unknown status code returned for C-FIND: " + status + ", aborting");
        } else {
            log.error("internal error: code should not reach this point");
            throw new SCUException("internal error: code should not reach this point");
        }
    }


}
