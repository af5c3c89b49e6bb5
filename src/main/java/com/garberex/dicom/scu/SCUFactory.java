/*
 * Base for SCU factories: shares a process-wide message ID counter and the association release
 * exchange used after a service completes.
 */
package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.ReleaseRequest;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.IOException;

public class SCUFactory
{
   protected static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger( SCUFactory.class );

   private static int messageId = 0;
   /**
    * Synchronized, so concurrent callers get distinct IDs 0, 1, 2 and so on.
    */
   public static synchronized int getMessageID()
   {
      return messageId++;   
   }

   /**
    * Writes a release request and reads a single reply. A reply of the wrong type is only logged,
    * not thrown, and the association is left open for the caller to close.
    */
   protected static void release(AssociationIO associationIO)
           throws DicomException, IOException
   {
      ReleaseRequest releaseRequest = new ReleaseRequest();
      associationIO.write(releaseRequest);

      ULServiceMessage response = associationIO.read();
      // 1006: release response
      if (response.getMessageType() != 1006)
      {
         log.error( "unexpected pdu received in association release: " + response );
      }
   }
}
