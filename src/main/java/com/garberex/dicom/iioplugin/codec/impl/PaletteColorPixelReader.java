/*
 * Shows 8-bit palette-indexed pixels through a fixed 256-entry colour table. The constructor
 * reduces each of the three palette descriptors to one byte per index and combines them into a
 * single IndexColorModel. Every DecodedImage this reader returns shares that model. Both
 * readRaster paths use one byte per pixel with rows width bytes apart, and getImageTypes describes
 * the same tables.
 */
package com.garberex.dicom.iioplugin.codec.impl;

import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.iioplugin.codec.DataBufferPixelReader;
import com.garberex.dicom.iioplugin.codec.PixelReader;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.dicom.lut.PaletteLut;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;

import javax.imageio.ImageTypeSpecifier;

public class PaletteColorPixelReader implements PixelReader, DataBufferPixelReader {

   private PaletteLut redDescriptor;

   private PaletteLut greenDescriptor;

   private PaletteLut blueDescriptor;

   private byte[] redLut;

   private byte[] greenLut;

   private byte[] blueLut;

   private IndexColorModel colorModel;

   public PaletteColorPixelReader( PaletteLut redDescriptor, PaletteLut greenDescriptor, PaletteLut blueDescriptor ) {
      this.redDescriptor = redDescriptor;
      this.greenDescriptor = greenDescriptor;
      this.blueDescriptor = blueDescriptor;

      this.redLut = buildLut( redDescriptor );
      this.greenLut = buildLut( greenDescriptor );
      this.blueLut = buildLut( blueDescriptor );

      // The model has 8-bit pixels and 256 opaque entries. It is built once here and reused by
      // every call.
      colorModel = new IndexColorModel( 8, 256, redLut, greenLut, blueLut );
   }

   /**
    * Samples entries 0 to 255 only. Each lookup result keeps the top 8 of the descriptor's bits
    * per entry; for example, 16-bit 0xAB12 becomes 0xAB.
    */
   private byte[] buildLut( PaletteLut lutDescriptor ) {
      // Only indices 0 to 255 are sampled, whatever the descriptor's length; with 8 bits per entry
      // the shift is zero and values pass unchanged.
      byte[] lut = new byte[256];

      for ( int i = 0; i < lut.length; i++ ) {
         lut[i] = (byte) ( lutDescriptor.lookup( i ) >> ( lutDescriptor.getBitsPerEntry() - 8 ) );
      }
      return lut;
   }

   public DecodedImage readRaster( ByteSlice bs, int width, int height ) throws PixelDecodeException {
      DataBuffer db = new DataBufferByte( bs.getData(), bs.getLength() );
      // The slice's array is wrapped, not copied, and its offset becomes the band offset, so pixel
      // (0,0) is read at bs.getOffset() rather than at index 0.
      SampleModel sampleModel = new PixelInterleavedSampleModel( db.getDataType(), width, height, 1, width, new int[] { bs.getOffset() } );
      return new DecodedImage( db, sampleModel, colorModel );
   }

   public DecodedImage readRaster( DataBuffer db, int width, int height ) throws PixelDecodeException {
      // A decoded buffer must already hold one palette index per byte, starting at index 0.
      if ( db.getDataType() != DataBuffer.TYPE_BYTE ) {
         throw new PixelDecodeException( "expecting a DataBuffer of type BYTE" );
      }

      SampleModel sampleModel = new PixelInterleavedSampleModel( db.getDataType(), width, height, 1, width, new int[] { 0 } );

      return new DecodedImage( db, sampleModel, colorModel );
   }

   public ImageTypeSpecifier[] getImageTypes() {
      return new ImageTypeSpecifier[] { ImageTypeSpecifier.createIndexed( redLut, greenLut, blueLut, null, 8, DataBuffer.TYPE_BYTE ) };
   }
}
