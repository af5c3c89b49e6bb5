/*
 * Checked exception for SCU failures, with a message and an optional cause.
 */
package com.garberex.dicom.scu;

public class SCUException extends Exception
{
   public SCUException( String message )
   {
      super( message );
   }

   public SCUException( String message, Throwable cause )
   {
      super( message, cause );
   }
}
