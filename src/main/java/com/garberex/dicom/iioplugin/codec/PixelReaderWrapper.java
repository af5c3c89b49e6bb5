/*
 * Base for readers that decorate another PixelReader; the decorated reader is kept in source, and
 * getImageTypes reports its types unchanged.
 */
package com.garberex.dicom.iioplugin.codec;

import javax.imageio.ImageTypeSpecifier;

public abstract class PixelReaderWrapper implements PixelReader {

   // --- member fields -----------------------------------------------------

   protected PixelReader source;

   public PixelReaderWrapper( PixelReader pixelReader ) {
      this.source = pixelReader;
   }

   public ImageTypeSpecifier[] getImageTypes() {
      return source.getImageTypes();
   }
}
