/*
 * Sends one DICOM object to a remote peer with C-STORE and returns the peer's response command.
 * Control runs from main or the file-based executeCStore, which reads the file and takes its
 * transfer syntax from the file meta information, to the object-based executeCStore, which
 * resolves the SOP class. From there, createCStoreSCU opens a socket and negotiates an association
 * proposing that one SOP class and transfer syntax, and the store, the release and the close
 * follow in that order. DicomException and negotiation failures reach callers as SCUException.
 */
package com.garberex.dicom.scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.DumpUtils;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.SOPClassUID;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;
import com.garberex.dicom.network.Command;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.ResponsePolicy;
import com.garberex.dicom.network.ULServiceMessage;
import com.garberex.log.JdtLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class CStoreSCUFactory extends SCUFactory
{
   /**
    * Hides the log field inherited from SCUFactory, so every log call in this class goes to this
    * logger.
    */
   protected static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger( CStoreSCUFactory.class );


   /**
    * Expects host, port, calling title, called title and file name in that order. A missing
    * argument or a non-numeric port throws, and the exception is printed to standard output and
    * logged. The returned command is discarded.
    */
   public static void main(String[] args)
   {
      try
      {
         log.debug( "Trispark JDT Version: " + Jdt.getVersion() + "(" + Jdt.getBuild() + ")" );
         executeCStore( args[0], Integer.parseInt( args[1] ), args[2], args[3], args[4] );
      }
      catch( Throwable ex )
      {
         ex.printStackTrace( System.out );
         log.error( "Exception while executing C-STORE: " + ex, ex );
      }
   }

   public static Command executeCStore( String host, int port, String callingTitle, String calledTitle, String fileName ) throws SCUException, DicomException, IOException
   {
      // The stream is opened outside the try, so a constructor failure leaves nothing to close.
      FileInputStream fin = new FileInputStream( fileName );
      DicomObject dcmObjFile;
      try
      {
         dcmObjFile = new DicomReader().read( fin, true );
      }
      finally
      {
         // Closing in finally releases the file even when parsing fails.
         fin.close();
      }

      // The dump is only built when debug output is enabled, since it walks the whole object.
      if( log.isDebugEnabled() )
      {
         DumpUtils dumpUtil = new DumpUtils( true, false );
         StringBuffer dumpBuf = new StringBuffer();
         dumpUtil.dump( dcmObjFile, dumpBuf );
         log.debug( "DUMP DICOMFILE:" );
         log.debug( "\r\n" + dumpBuf.toString() );
      }

      // The transfer syntax can only come from the file meta information, so an object without it
      // cannot be sent.
      DicomObject fileMetaInfo = dcmObjFile.getFileMetaInformation();
      if( fileMetaInfo == null )
      {
         throw new SCUException( "No file meta information" );
      }

      // 31: transfer syntax UID of the file meta information
      String strTransferSyntax = fileMetaInfo.getString( 31, 0 );
      if( strTransferSyntax == null )
      {
         throw new SCUException( "No specified transfer syntax in file meta information" );
      }

      TransferSyntaxUID transferSyntaxUID = null;
      try
      {
         // Only UnknownUIDException is converted here; a known UID of another kind fails on the
         // cast with ClassCastException.
         transferSyntaxUID = (TransferSyntaxUID) UID.getUIDEntry( strTransferSyntax );
      }
      catch( UnknownUIDException uuidEx )
      {
         throw new SCUException( "Unknown transfer syntax in file meta information: '" + strTransferSyntax + "'" );
      }

      // The file's own transfer syntax becomes the only one proposed during negotiation.
      return executeCStore( host, port, callingTitle, calledTitle, dcmObjFile, transferSyntaxUID );
   }

   /**
    * Opens one association per call, sends one object and releases the association before
    * returning the peer's response command; the connection is closed on every path.
    * DicomException is rethrown wrapped in SCUException.
    */
   public static Command executeCStore( String host, int port, String callingTitle, String calledTitle, DicomObject dicomObject, TransferSyntaxUID transferSyntax )
           throws SCUException, IOException
   {
      String sopClassUIDString;
      Command result;
      try
      {
         // 62: SOP class UID, 63: SOP instance UID
         sopClassUIDString = dicomObject.getString( 62, 0);
         dicomObject.getString( 63, 0 );

         SOPClassUID sopClass = null;
         try
         {
            // As with the transfer syntax, a known UID that is not a SOP class fails on the cast
            // rather than in the catch.
            sopClass = (SOPClassUID)UID.getUIDEntry(sopClassUIDString);
         }
         catch (UnknownUIDException ex)
         {
            log.error("UnknownUIDException while executing C-STORE", ex);
            throw new SCUException("UnknownUIDException while executing C-STORE: " + ex, ex);
         }

         // Negotiation failures already arrive as SCUException or IOException and pass through the
         // DicomException catch unchanged.
         CStoreSCU cStoreSCU = createCStoreSCU(host, port, callingTitle, calledTitle, sopClass, transferSyntax);
         try
         {
         result = cStoreSCU.cstore(dicomObject, 0);
         // Release is only attempted after a successful store; if cstore throws, the finally still
         // closes the association without releasing it.
         release(cStoreSCU.getAssociationIO());
         }
         finally
         {
            cStoreSCU.getAssociationIO().close();
         }
      }
      catch (DicomException ex)
      {
         log.error("DicomException while executing C-STORE: " + ex, ex);
         throw new SCUException("DicomException while executing C-STORE: " + ex, ex);
      }

      return result;
   }

   /**
    * Opens a new TCP connection per call. The socket is owned by the returned CStoreSCU's
    * association, and closed here when negotiation fails.
    */
   public static CStoreSCU createCStoreSCU( String host,
                                   int port,
                                   String callingTitle,
                                   String calledTitle,
                                   SOPClassUID sopClass,
                                   TransferSyntaxUID transferSyntax )
       throws SCUException, IOException
   {
      // If connecting throws, no socket exists yet and nothing needs closing.
      Socket dcmSocket = new Socket( host, port );
      try
      {
         return createCStoreSCU( dcmSocket, callingTitle, calledTitle, sopClass, transferSyntax );
      }
      catch( Throwable ex )
      {
         // Catching Throwable closes the socket on any failure. Java's precise rethrow lets throw
         // ex compile, because the try can only throw the declared SCUException and IOException or
         // unchecked types.
         dcmSocket.close();
         throw ex;
      }
   }

   /**
    * Does not close the socket on failure; the host-and-port overload does that.
    */
   public static CStoreSCU createCStoreSCU( Socket dcmSocket,
                                   String callingTitle,
                                   String calledTitle,
                                   SOPClassUID sopClass,
                                   TransferSyntaxUID transferSyntax )
       throws SCUException, IOException
   {
      AssociationIO associationIO = new AssociationIO( dcmSocket.getInputStream(), dcmSocket.getOutputStream() );

      Request request = new Request();
      request.setCalledTitle( calledTitle );
      request.setCallingTitle( callingTitle );
      try
      {
         // Presentation context ID 1 carries exactly one abstract syntax and one transfer syntax.
         // The same ID is passed to CStoreSCU when the association is accepted.
         request.addPresentationContext( 1, sopClass.getConstant(), new int[] { transferSyntax.getConstant() } );
      }
      catch( IllegalValueException ex )
      {
         log.error( "IllegalValueException while adding presentation context: " + ex, ex );
         throw new SCUException( "IllegalValueException while adding presentation context: " +ex, ex );
      }
      // Proposes 32768 as the maximum PDU length.
      request.setMaxPduSize( 32768 );

      log.debug( request );
      try
      {
         associationIO.write( request );
      }
      catch( DicomException ex )
      {
         log.error( "DicomException while writing Association Request: " + ex, ex );
         throw new SCUException( "DicomException while writing Association Request: " +ex, ex );
      }

      ULServiceMessage response;
      try
      {
         // Reads exactly one message, which decides the outcome below.
         response = associationIO.read();
      }
      catch( DicomException ex )
      {
         log.error( "DicomException while reading Association Response: " + ex, ex );
         throw new SCUException( "DicomException while reading Association Response: " +ex, ex );
      }

      log.debug( response );
      switch( response.getMessageType() )
      {
         case 1002: // association acknowledge
            Acknowledge acknowledge = (Acknowledge)response;
            int presentationContextResult;
            try
            {
               // Looks up the peer's result for the SOP class proposed in the request. Only 0 is
               // taken as acceptance, and every other value fails.
               presentationContextResult = ResponsePolicy.getResultForAbstractSyntax( request, acknowledge, sopClass.getConstant() );
            }
            catch (IllegalValueException ex)
            {
               log.error( "IllegalValueException while calling getResultForAbstractSyntax: " + ex, ex );
               throw new SCUException( "IllegalValueException while calling getResultForAbstractSyntax: " + ex );
            }
            if (presentationContextResult != 0)
            {
               throw new SCUException( "association acknowledge received but presentation context not accepted" );
            }
            return new CStoreSCU( associationIO, 1, sopClass );

        case 1003: // association reject
            log.error( "association reject received: " + response );
            throw new SCUException( "association reject received: " + response );

        case 1007: // abort
            log.error( "abort received: " + response );
            throw new SCUException("abort received: " + response);
      }

      // Any other message type falls out of the switch, which has no default, and ends here.
      log.error( "unexpected pdu received: " + response );
      throw new SCUException( "unexpected pdu received: " + response );
   }
}
