/*
 * Sends one C-STORE request carrying a dataset over an association that has already been
 * negotiated, and returns the command from the peer's reply. The constructor binds the
 * association, the presentation context id and the SOP class. cstore builds the request from these
 * and the dataset, writes it, then blocks for exactly one reply. The reply status is not inspected
 * here, so judging success or failure is left to the caller; releasing or closing the association
 * is also left to the caller.
 */
package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Dimse;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.IOException;

public class CStoreSCU
{
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(CStoreSCU.class);

    // ** Fields ** ----------------------------------------

    private AssociationIO association;

    private int presentationContextId;

    private SOPClassUID sopClassUID;

    private boolean initialized = false;

    
    // ** Construction ** ----------------------------------------

    
    /**
     * Constructs C-STORE SCU for specified association with specified
     * presentation context id.
     */
    public CStoreSCU(AssociationIO association, int presentationContextId, SOPClassUID sopClassUID) {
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

    
    
    public Command cstore(DicomObject dicomObject, int priority) throws SCUException, DicomException, IOException
    {
        
        
        int messageId = SCUFactory.getMessageID();
        // The value read with getString(63, 0) becomes the affected SOP instance UID of the
        // request.
        String affectedSopInstanceUid = dicomObject.getString(63, 0);
        Command cStoreReq = Command.createCStoreReq(messageId, sopClassUID.getConstant(), priority, affectedSopInstanceUid);
        
        // The dump is only built when debug is on, which avoids the formatting cost otherwise.
        if (log.isDebugEnabled()) {
	        DumpUtils dumpUtils = new DumpUtils(true, false);
	        StringBuffer stringBuffer = new StringBuffer();
	        dumpUtils.dump(cStoreReq, stringBuffer);
	        log.debug("");
	        log.debug("DUMP C-STORE REQUEST:");
	        log.debug("\r\n" + stringBuffer.toString());
        }
        
        Dimse dimseRequest = new Dimse(presentationContextId, cStoreReq, dicomObject);
        // Writing and then reading one message keeps a single request outstanding; concurrent
        // calls on the same association would mix up their replies.
        association.write(dimseRequest);
        
        // Read response
        ULServiceMessage serviceMessage = association.read();
        // Handle pdu
        switch (serviceMessage.getMessageType()) {
            // Message type 1004 is cast to Dimse; its command is returned whatever its type or
            // status.
            case 1004 :
                // Handle response
                Dimse dimse = (Dimse)serviceMessage;
                
                if (log.isDebugEnabled()) {
		            DumpUtils dumpUtils = new DumpUtils(true, false);
		            StringBuffer stringBuffer = new StringBuffer();
		            dumpUtils.dump(dimse.getCommand(), stringBuffer);
		            log.debug("");
		            log.debug("DUMP C-STORE RESPONSE:");
		            log.debug("\r\n" + stringBuffer.toString());
                }
                
                return dimse.getCommand();
            // Abort and any other message type throw without writing anything back, leaving the
            // association as it is.
            case 1007 :
                log.error("abort received when expecting dimse: " + serviceMessage);
                throw new SCUException("abort received when expecting dimse: " + serviceMessage);
            default :
                log.error("unexpected pdu received when expecting dimse: " + serviceMessage);
                throw new SCUException("unexpected pdu received when expecting dimse: "
                    + serviceMessage);
        }
    }


    
    
    
    
    
    
    
}
