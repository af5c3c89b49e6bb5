package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.iioplugin.image.DecodedImage;

/**
 * One step of the grayscale display pipeline; it may change the image's GrayscaleLut in place.
 */
public interface ImageTransformation {

    public DecodedImage apply(DecodedImage d);
}
