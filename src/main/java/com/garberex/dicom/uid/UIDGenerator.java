/*
 * Builds unique identifiers by appending a 15-digit node ID, a dot, a 14-digit millisecond
 * timestamp and a 3-digit sequence to a validated prefix. generate is synchronized because it
 * updates the shared timestamp and sequence fields. The node ID is either read once from the
 * network adapter through a native library and cached, or drawn at random on each call. With a
 * prefix of at most 31 characters including its dot, the total is at most 31 + 15 + 1 + 14 + 3 =
 * 64 characters.
 */
package com.garberex.dicom.uid;

import com.sydarex.net.ethernet.EthernetAddress;

import java.util.Random;

public class UIDGenerator
{
   private static final Random    random = new Random();
   private static String          lastUID;
   private static long            lastTimeMillis;
   private static long            sequence;
   /**
    * Dot-separated numeric components with no leading zeros in a component other than "0", plus an
    * optional trailing dot.
    */
   private static final String    uidPattern = "(0|([1-9]\\d*))(\\.(0|([1-9]\\d*)))*\\.?";
   /**
    * -1 marks "not yet read"; real values are six-byte numbers and therefore never negative.
    */
   private static long            nodeId = -1;
   private static boolean         nativeLibLoaded = false;

   public static synchronized String generate( String prefix, boolean fromNetworkAdapter )
   {
      // Null and empty prefixes fail the pattern, so the charAt below always has a character to
      // read.
      if( !isValidUID( prefix ) )
      {
         throw new IllegalArgumentException( "prefixes should follow the DICOM UID format rules" );
      }

      StringBuffer sbUid = new StringBuffer( prefix );
      if( sbUid.charAt( sbUid.length() - 1 ) != '.' )
      {
         sbUid.append( '.' );
      }
      if( sbUid.length() > 31 )
      {
         throw new IllegalArgumentException( "prefixes (including trailing '.') cannot exceed 31 bytes in length" );
      }

      sbUid.append( formatNumber( getNodeId( fromNetworkAdapter ), 15, true ) );
      sbUid.append( '.' );

      // After sequence 999 the three-digit suffix is used up, so the call waits in 10 ms steps
      // until the clock passes the last timestamp. Because the method is synchronized, other
      // callers block meanwhile.
      if( sequence == 999 )
      {
         boolean isSequenceTimeout = false;
         while( !isSequenceTimeout )
         {
            if( System.currentTimeMillis() <= lastTimeMillis )
            {
               try
               {
                  Thread.sleep( 10 );
               }
               catch( InterruptedException ex ) {}
            }
            else
            {
               isSequenceTimeout = true;
            }
         }
      }

      long previousTimeMillis = lastTimeMillis;
      lastTimeMillis = System.currentTimeMillis();
      sbUid.append( formatNumber( lastTimeMillis, 14, true ) );

      String resultUID = sbUid.toString();
      // Same millisecond as last time, whatever the prefix and node, so only the suffix changes.
      if( lastTimeMillis == previousTimeMillis )
      {
         lastUID = resultUID;
         // For example, two calls in the same millisecond end in "000" and then "001".
         return lastUID + formatNumber( ++sequence, 3, false );
      }
      else
      {
         lastUID = resultUID;
         sequence = 0;
         return resultUID + "000";
      }
   }

   public static void main( String[] args )
   {
      if( args.length == 0 )
      {
         // Without arguments, a fixed default prefix is used.
         System.out.println( generate( "1.2.3.4.5.6.7.8.9", true ) );
      }
      else
      {
         System.out.println( generate( args[0], true ) );
      }
   }

   private static boolean isValidUID( String uid )
   {
      if( uid == null )
      {
         return false;
      }
      return uid.matches( uidPattern );
   }

   /**
    * Numbers longer than min_length keep only their last digits. Shorter ones are zero-padded on
    * the right when head2tail is true, so (123, 5, true) gives "12300", and on the left otherwise,
    * so (7, 3, false) gives "007".
    */
   private static String formatNumber( long number, int min_length, boolean head2tail )
   {
      String str = Long.toString( number );
      int length = str.length();
      if( min_length < length )
      {
         return str.substring( length - min_length );
      }
      for( int i = 0; i < min_length - length; i++ )
      {
         if( head2tail )
         {
            str = str + "0";
         }
         else
         {
            str = "0" + str;
         }
      }
      return str;
   }

   private static long getNodeId( boolean fromNetworkAdapter )
   {
      if( fromNetworkAdapter )
      {
         if( nodeId == -1 )
         {
            loadNativeLibrary();
            // Six bytes give at most 2^48 - 1, which has 15 digits and fits the node field
            // unpadded.
            nodeId = bytesToLong( EthernetAddress.getLocalAddress().getBytes() );
         }
         return nodeId;
      }
      else
      {
         // Random IDs are fresh on every call and never cached.
         byte[] tempbyte = new byte[6];
   
         random.nextBytes( tempbyte );
         return bytesToLong( tempbyte );
      }
   }
   
   /**
    * Only called from the synchronized generate. If loading throws, nativeLibLoaded stays false
    * and the next call tries again.
    */
   private static void loadNativeLibrary()
   {
      if( !nativeLibLoaded )
      {
         String nativeLib = null;
         SecurityManager sm = System.getSecurityManager();
         if( sm != null )
         {
            try
            {
               sm.checkPropertyAccess( "jdt.uid.nativelib" );
               // When a security manager denies access, nativeLib stays null and the fallback
               // library name is used.
               nativeLib = System.getProperty( "jdt.uid.nativelib" );
            }
            catch( SecurityException ex )
            {
               System.err.println( "SecurityException when reading system property jdt.uid.nativelib ." + ex );
            }
         }
         else
         {
            nativeLib = System.getProperty( "jdt.uid.nativelib" );
         }
   
         if( nativeLib != null )
         {
            // The property names a file path for System.load. Otherwise loadLibrary looks the name
            // up on the library path.
            System.load( nativeLib );
         }
         else
         {
            System.loadLibrary( "win_x86_EtherAddr" );
         }
         nativeLibLoaded = true;
      }
   }

   private static long bytesToLong( byte[] input )
   {
      long result = 0;
      for( int i = 0; i < input.length; i++ )
      {
         result <<= 8;
         // Masking with 0xFF stops sign extension; {0x01, 0xFF} yields 511. More than eight input
         // bytes would push the earliest ones out.
         result |= (long) input[i] & 0xFF;
      }
      return result;
   }
}
