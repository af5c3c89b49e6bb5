/*
 * Builds the PixelReader for one image from what a PixelDataReader reports. A first pass picks a
 * base reader from the photometric interpretation, bits allocated and pixel representation. A
 * second pass on the transfer syntax constant does one of four things: replaces the base reader
 * with an ImageIO JPEG reader, wraps it in a codec or composite, returns it unchanged for four
 * listed constants, or throws DicomException. A null base reader is rejected only when it would be
 * wrapped or returned.
 */
package com.garberex.dicom.iioplugin.codec;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.lut.ColorMode;
import com.garberex.dicom.lut.LutRepresentation;
import com.garberex.dicom.lut.PhotometricInterpretation;
import com.garberex.dicom.iioplugin.codec.impl.CompositePixelReader;
import com.garberex.dicom.iioplugin.codec.impl.Grayscale16PixelReader;
import com.garberex.dicom.iioplugin.codec.impl.Jpeg2000Codec;
import com.garberex.dicom.iioplugin.codec.impl.JpegBaselinePixelReader;
import com.garberex.dicom.iioplugin.codec.impl.JpegDefaultPixelReader;
import com.garberex.dicom.iioplugin.codec.impl.JpegLibPixelReader;
import com.garberex.dicom.iioplugin.codec.impl.PaletteColorPixelReader;
import com.garberex.dicom.iioplugin.codec.impl.Grayscale8PixelReader;
import com.garberex.dicom.iioplugin.codec.impl.SignedGrayscale16PixelReader;
import com.garberex.dicom.iioplugin.codec.impl.UnsupportedPixelReader;
import com.garberex.dicom.iioplugin.codec.impl.PlanarConverter;
import com.garberex.dicom.iioplugin.codec.impl.RleCodec;
import com.garberex.dicom.iioplugin.codec.impl.LosslessJpegCodec;
import com.garberex.dicom.iioplugin.image.PixelDataReader;
import com.garberex.log.JdtLogger;

public class PixelReaderFactory {
   
   protected JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger( PixelReaderFactory.class );

   public PixelReader createPixelReader( PixelDataReader pdreader ) throws DicomException {

      PixelReader pixelReader = null;
      PhotometricInterpretation photometricType = pdreader.getPhotometricType();
      int ts = pdreader.getTransferSyntaxConstant();

      // A missing interpretation only warns. No branch below matches null, so the reader stays
      // null, and only a JPEG constant such as 8196 can still produce a reader.
      if ( photometricType == null )
         logger.warn( "Photometric Interpretation not found in Dicom image" );
      logger.debug( "Using photometric interpretation: " + photometricType );

      if ( photometricType == PhotometricInterpretation.MONOCHROME1 || photometricType == PhotometricInterpretation.MONOCHROME2 ) {
         // Only 8 and 16 bits allocated are handled; any other value, for example 12 or 32, leaves
         // the reader null.
         if ( pdreader.getBitsAllocated() == 8 ) {
            pixelReader = new Grayscale8PixelReader();
         } else if ( pdreader.getBitsAllocated() == 16 ) {
            LutRepresentation lutRep = pdreader.getPixelRepresentation();
            // A representation that is neither of these two leaves the reader null.
            if ( lutRep == LutRepresentation.UNSIGNED_INTEGER )
               pixelReader = new Grayscale16PixelReader( pdreader.getBitsStored() );
            else if ( lutRep == LutRepresentation.TWOS_COMPLEMENT )
               pixelReader = new SignedGrayscale16PixelReader( pdreader.getBitsStored() );
         }
      } else if ( photometricType == PhotometricInterpretation.PALETTE_COLOR ) {
         // Palette images are accepted only with 8-bit indices, matching the 256-entry
         // IndexColorModel that PaletteColorPixelReader builds.
         if ( pdreader.getBitsAllocated() == 8 ) {
            pixelReader = new PaletteColorPixelReader( pdreader.getRedLut(), pdreader.getGreenLut(), pdreader.getBlueLut() );
         }
      } else if ( photometricType == PhotometricInterpretation.RGB ) {
         // RLE keeps a segment per sample, which the decoder interleaves by pixel
         pixelReader = new PlanarConverter( ts == 8197 ? ColorMode.COLOR_BY_PIXEL : pdreader.getPlanarConfiguration() );
      } else if ( photometricType == PhotometricInterpretation.YBR_FULL || photometricType == PhotometricInterpretation.YBR_FULL_422 || photometricType == PhotometricInterpretation.YBR_ICT
            || photometricType == PhotometricInterpretation.YBR_PARTIAL_420 || photometricType == PhotometricInterpretation.YBR_PARTIAL_422 || photometricType == PhotometricInterpretation.YBR_RCT ) {
         // These interpretations get a reader that fails when decoding rather than here; a JPEG
         // constant below replaces it anyway.
         pixelReader = new UnsupportedPixelReader( photometricType );
      }

      logger.debug( "Using transferSyntax " + transferSyntaxName( ts ) );

      // JPEG-coded syntaxes are decoded by an ImageIO reader, independent of the photometric interpretation
      if ( ts == 8196 ) {
         pixelReader = new JpegBaselinePixelReader();
      } else if ( ts == 8199 || ts == 8205 ) {
         pixelReader = new JpegDefaultPixelReader();
      } else if ( ts == 8216 || ts == 8217 ) {
         pixelReader = new JpegLibPixelReader();
      } else {
         // This check is reached only for non-JPEG constants, so a null base reader is harmless
         // under 8196, 8199, 8205, 8216 or 8217.
         if ( pixelReader == null )
            throw new DicomException( "No appropriate PixelReader found for photometric interpretation: " + photometricType );
         // the remaining syntaxes wrap or keep the reader chosen for the photometric interpretation
         if ( ts == 8197 ) {
            pixelReader = new RleCodec( pixelReader );
         } else if ( ts == 8198 ) {
            pixelReader = new LosslessJpegCodec( pixelReader );
         } else if ( ts == 8225 || ts == 8224 ) {
            // The class names are tried in this order; a name that cannot be loaded or
            // instantiated is dropped by CompositePixelReader, leaving Jpeg2000Codec.
            pixelReader = new CompositePixelReader( pixelReader, new String[] { "com.garberex.dicom.iioplugin.pixel.impl.luratech.Jp2PixelDecoder", Jpeg2000Codec.class.getName() } );
         } else if ( ts != 8195 && ts != 8194 && ts != 8193 && ts != 8227 ) {
            throw new DicomException( "unknown transfer syntax: " + transferSyntaxName( ts ) );
         }
      }

      return pixelReader;
   }

   /** Gets the human-readable name of the given transfer syntax constant. */
   private String transferSyntaxName( int ts ) {
      String name;
      try {
         // An IllegalValueException from the lookup falls back to a text such as "9999: unknown",
         // so an unrecognised constant still yields a message for the log and the exception.
         name = UID.getUIDEntry( ts ).toLongString();
      } catch ( IllegalValueException e ) {
         name = ts + ": unknown";
      }
      return name;
   }

}
