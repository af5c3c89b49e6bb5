/*
 * Decodes signed 16-bit grayscale samples and adds 2^(bitsStored-1) to each, so they fit an
 * unsigned USHORT DataBuffer. A GrayscaleLut is told that offset. The byte path sign-extends the
 * stored bits of each sample, low byte first. The DataBuffer path takes USHORT as already offset,
 * and copies SHORT samples into a new USHORT buffer with the offset added.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.DataBufferPixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.GrayscaleLut;
import com.garberex.dicom.lut.ByteSlice;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;

import javax.imageio.ImageTypeSpecifier;

public class SignedGrayscale16PixelReader implements PixelReader, DataBufferPixelReader {

   protected int bitsStored;

   protected int range;

   protected int shift;
   
   private int offset;

   public SignedGrayscale16PixelReader( int bitsStored ) {
      this.bitsStored = bitsStored;
      this.range = 1 << bitsStored;
      this.shift = 32 - ( bitsStored - 8 );
      // For bitsStored 12 the offset is 2048, which maps stored values -2048 to 2047 onto 0 to
      // 4095.
      this.offset = 1 << (this.bitsStored - 1);
   }
   
   @Override
   public DecodedImage readRaster( ByteSlice bs, int width, int height ) throws PixelDecodeException {
      
	  short[] data = new short[width*height];
	  
	  for ( int i = 0; i < data.length; i++ ) {
		  // sign-extend the stored bits of the high byte
		  int hiByte = bs.byteAt(2*i+1) << shift >> shift << 8;
		  int loByte = (bs.byteAt(2*i) & 0xFF);

		  data[i] = (short) ( hiByte + loByte + offset );
	  }
      
      return readRaster( new DataBufferUShort(data, data.length), width, height );
   }

   @Override
   public DecodedImage readRaster( DataBuffer db, int width, int height ) throws PixelDecodeException {
      if ( db.getDataType() != DataBuffer.TYPE_USHORT && db.getDataType() != DataBuffer.TYPE_SHORT ) {
         throw new PixelDecodeException( "expecting a DataBuffer of type SHORT or USHORT" );
      }
      // A USHORT buffer is used as given, so it must already include the offset. A SHORT buffer's
      // getElem returns the signed value, which is offset here. Only the first width * height
      // elements are read.
      if ( db.getDataType() == DataBuffer.TYPE_SHORT ) {
         // signed samples, as a codec decodes them, get the offset too
         short[] data = new short[width*height];
         for ( int i = 0; i < data.length; i++ ) {
            data[i] = (short) ( db.getElem( i ) + offset );
         }
         db = new DataBufferUShort( data, data.length );
      }

      // the values were shifted by offset to make them unsigned
      GrayscaleLut colorModel = new GrayscaleLut( bitsStored, 16, offset );

      int[] bands = new int[] { 0 }; // band offsets (one band)

      SampleModel samplemodel = new PixelInterleavedSampleModel( db.getDataType(), width, height, 1, width, bands );

      return new DecodedImage( db, samplemodel, colorModel );
   }

   public ImageTypeSpecifier[] getImageTypes() {
      return new ImageTypeSpecifier[] {
          ImageTypeSpecifier.createGrayscale( 16, DataBuffer.TYPE_USHORT, true ) };
   }
}
