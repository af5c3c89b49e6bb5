package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ResponsePolicy;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.net.Socket;
import java.util.Collection;

/**
 * Factory for creating SCU for C-FIND service as specified in DICOM-PS3.7.
 */
public class CFindSCUFactory extends SCUFactory
{
    protected static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
        CFindSCUFactory.class);

    /**
     * Executes C-FIND, and returns C-FIND response datasets. The
     * responseHandler is used to be notified of pending, success, failed and
     * canceled notifications. Note that this method blocks until the C-FIND
     * request is finished.
     */
    public static Collection executeCFind(String serverName, int serverPort,
        String calledTitle, String callingTitle, SOPClassUID retrieveSOPClass,
        DicomObject queryRetrieveAttributes, CFindSCU.ResponseHandler responseHandler)
        throws SCUException, IOException
    {
        // Opens the socket and negotiates before any query is sent. A rejected negotiation
        // surfaces as SCUException from here.
        CFindSCU cFindSCU = createCFindSCU(serverName, serverPort, calledTitle, callingTitle,
            retrieveSOPClass);
        try {
            // Priority is fixed to 0. Release runs only when cfind returns normally. A
            // DicomException is wrapped in SCUException, and other exceptions propagate without a
            // release. The connection is closed either way.
            Collection result = cFindSCU.cfind(queryRetrieveAttributes, 0, responseHandler);
            release(cFindSCU.getAssociationIO());
            return result;

        } catch (DicomException e) {
            log.error("DicomException while executing C-FIND: " + e, e);
            throw new SCUException("DicomException while executing C-FIND: " + e, e);
        } finally {
            cFindSCU.getAssociationIO().close();
        }
    }

    /**
     * Creates C-FIND SCU by opening a socket to serverName on port serverPort
     * and negotiating an association over it. Throws SCUException if the
     * association failed to negotiate. @see CFindSCU
     */
    public static CFindSCU createCFindSCU(String serverName, int serverPort, String calledTitle,
        String callingTitle, SOPClassUID sopClassUID) throws SCUException, IOException
    {
        // This overload only opens the socket, and closes it when negotiation fails; negotiation
        // happens in the overload below.
        Socket socket = new Socket(serverName, serverPort);
        try {
            return createCFindSCU(socket, callingTitle, calledTitle, sopClassUID);
        } catch (Throwable e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Creates C-FIND SCU for specified socket, negotiates an association over
     * this socket, and creates a C-FIND SCU on presentation context id 1.
     * Throws SCUException if the association failed to negotiate. @see CFindSCU
     */
    public static CFindSCU createCFindSCU(Socket socket, String callingTitle, String calledTitle,
        SOPClassUID sopClassUID) throws SCUException, IOException
    {

        // Create AssociationIO
        AssociationIO association =
            new AssociationIO(socket.getInputStream(), socket.getOutputStream());

        // Create and write Association Request
        Request request = new Request();
        request.setCalledTitle(calledTitle);
        request.setCallingTitle(callingTitle);

        // The same id is proposed here and handed to CFindSCU, so its DIMSE messages travel on the
        // context that was negotiated.
        int presentationContextId = 1;

        try {
            // The SOP class constant is the abstract syntax, offered with a single transfer
            // syntax. The acceptance check below must use the same constant.
            request.addPresentationContext(presentationContextId, sopClassUID.getConstant(),
                new int[] {8193});
        } catch (IllegalValueException e) {
            log.error("IllegalValueException while adding presentation context: " + e, e);
            throw new SCUException("IllegalValueException while adding presentation context: " + e,
                e);
        }
        request.setMaxPduSize(32768);

        try {
            association.write(request);
        } catch (DicomException e) {
            log.error("DicomException while writing Association Request: " + e, e);
            throw new SCUException("DicomException while writing Association Request: " + e, e);
        }

        // Read Association Response
        ULServiceMessage serviceMessage = null;
        try {
            serviceMessage = association.read();
        } catch (DicomException e) {
            log.error("DicomException while reading Association Response: " + e, e);
            throw new SCUException("DicomException while writing Association Response: " + e, e);
        }

        // Check whether the Association Response was an Association Acknowledge
        switch (serviceMessage.getMessageType()) {
            // Every branch returns or throws. The cast relies on type 1002 being an Acknowledge.
            case 1002 :
                {
                    Acknowledge acknowledge = (Acknowledge) serviceMessage;
                    int r = 0;
                    try {
                        r = ResponsePolicy.getResultForAbstractSyntax(request, acknowledge,
                            sopClassUID.getConstant());
                    } catch (IllegalValueException e) {
                        log.error("IllegalValueException while calling getResultForAbstractSyntax: "
                            + e, e);
                        throw new SCUException(
                            "IllegalValueException while calling getResultForAbstractSyntax: " + e);
                    }
                    // 0 means the presentation context was accepted
                    if (r == 0) {
                        // Only an accepted context yields an SCU. The association is handed over
                        // open, and releasing it is left to the caller.
                        return new CFindSCU(association, presentationContextId, sopClassUID);
                    } else {
                        throw new SCUException(
                            "association acknwowledge received but presentation context not accepted");
                    }
                }
            case 1003 :
                log.error("association reject received: " + serviceMessage);
                throw new SCUException("association reject received: " + serviceMessage);
            case 1007 :
                log.error("abort received: " + serviceMessage);
                throw new SCUException("abort received: " + serviceMessage);
            default :
                log.error("unexpected pdu received: " + serviceMessage);
                throw new SCUException("unexpected pdu received: " + serviceMessage);
        }
    }
}
