/*
 * Checks that a remote peer answers by opening a TCP socket, negotiating an association that
 * offers one presentation context, sending one C-ECHO request and checking the status of the
 * reply. Control runs straight down one static method: write the association request, read one
 * answer, branch on its message type, and only on acceptance exchange the echo Dimse and call
 * release. Every failure ends in an exception, mostly SCUException, and the socket is closed by
 * the outer finally whichever way the method leaves.
 */
package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ResponsePolicy;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.net.Socket;

/**
 * Factory for creating SCU for C-ECHO service as specified in DICOM-PS3.7.
 */
public class CEchoSCUFactory extends SCUFactory
{
    /**
     * Shared by all calls because the class is never instantiated; each error branch logs before
     * it throws.
     */
    protected static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(CEchoSCUFactory.class);

    // Private constructor needed to prevent instantiations of this class
    private CEchoSCUFactory() {
    }

    /**
     * Execute C-ECHO. Used to verify end-to-end communication.
     */
    public static void executeCEcho(String hostname, int port, String calledTitle, String callingTitle) throws SCUException,
        DicomException, IOException {

        // Create socket
        Socket socket = new Socket(hostname, port);
        try {
        // All further traffic goes through this AssociationIO; the socket itself is only closed
        // at the end, on every path.
        AssociationIO association = new AssociationIO(socket.getInputStream(), socket.getOutputStream());

        // Create and write Association Request
        Request request = new Request();
        request.setCalledTitle(calledTitle);
        request.setCallingTitle(callingTitle);
        try {
            // Context id 1, abstract syntax 4097 and the single transfer syntax 8193 are offered
            // here. The same 1 and 4097 are reused for the acceptance check and the echo Dimse
            // below, so all of them must change together.
            request.addPresentationContext(1, 4097, new int[] { 8193 });
        } catch (IllegalValueException e) {
            log.error("IllegalValueException while adding presentation context: " + e, e);
            throw new SCUException("IllegalValueException while adding presentation context: " + e, e);
        }
        request.setMaxPduSize(32768);
        log.debug(request);

        // Only DicomException is wrapped, with its cause kept; an IOException from the socket
        // passes out unwrapped.
        try {
            association.write(request);
        } catch (DicomException e) {
            log.error("DicomException while writing Association Request: " + e, e);
            throw new SCUException("DicomException while writing Association Request: " + e, e);
        }

        // Read Association Response
        ULServiceMessage serviceMessage = null;
        try {
            // Blocks until the peer sends a PDU, because no read timeout is set on the socket
            // here.
            serviceMessage = association.read();
        } catch (DicomException e) {
            log.error("DicomException while reading Association Response: " + e, e);
            throw new SCUException("DicomException while writing Association Response: " + e, e);
        }
        log.debug(serviceMessage);

        // Check whether the Association Response was an Association Acknowledge
        switch (serviceMessage.getMessageType()) {
            case 1002 :
                {
                    // The cast relies on message type 1002 being paired with Acknowledge; the
                    // outer switch has no other path that casts.
                    Acknowledge acknowledge = (Acknowledge) serviceMessage;
                    int r = 0;
                    try {
                        // Gives the peer's result for abstract syntax 4097 in this request; only 0
                        // leads to the echo exchange, and any other value falls through to the
                        // throw below.
                        r = ResponsePolicy.getResultForAbstractSyntax(request, acknowledge, 4097);
                    } catch (IllegalValueException e) {
                        log.error("IllegalValueException while calling getResultForAbstractSyntax: " + e, e);
                        throw new SCUException("IllegalValueException while calling getResultForAbstractSyntax: " + e);
                    }
                    // 0 means the presentation context was accepted
                    if (r == 0) {
                        // Create command set
                        Command cEchoReq = Command.createCEchoReq(1, 4097);
                        // Create dimse request
                        Dimse dimseRequest = new Dimse(1, cEchoReq, null);
                        // Write dimse request
                        association.write(dimseRequest);

                        // Read Response
                        serviceMessage = association.read();

                        // Check DIMSE
                        if (serviceMessage instanceof Dimse) {
                            // Exceptions from the echo write and read above are not wrapped, so a
                            // DicomException reaches the caller as is.
                            Dimse dimse = (Dimse) serviceMessage;
                            Command command = dimse.getCommand();
                            // Any non-zero status fails the echo, even though the association was
                            // accepted; release is then skipped.
                            if (command.getStatus() != 0) {
                                String errMsg = "non-success status received in C-ECHO resposnse: " + command.getStatus();
                                log.error(errMsg);
                                throw new SCUException(errMsg);

                            }
                        } else {
                            // Any reply that is not a Dimse ends here, not in the message type
                            // switch.
                            log.error("unexpected pdu received: " + serviceMessage);
                            throw new SCUException("unexpected pdu received: " + serviceMessage);
                        }

                        // Release association
                        release(association);

                        // Everything alright!
                        return;
                    }
                    // Throws instead of breaking, so control never falls into the reject case
                    // below.
                    throw new SCUException("association acknowledge received but presentation context not accepted");
                }
            // Each remaining case logs the whole received message and then throws it in an
            // SCUException.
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
        } finally {
            // Runs after release on success and after any exception. An exception thrown by close
            // itself would replace one already being thrown.
            socket.close();
        }
    }
}
