/*
 * Picks and runs the grayscale steps that turn decoded pixel data into display values.
 * getTransformations reads the image's photometric type and its rescale, window and lookup-table
 * attributes from a PixelDataReader. It returns the steps in a fixed order: modality, then VOI,
 * then MONOCHROME1 inversion. applyTransformations then passes one DecodedImage through that array
 * in turn, each step feeding the next. Images that are neither MONOCHROME1 nor MONOCHROME2 get an
 * empty array, so applyTransformations hands them back unchanged.
 */
package com.garberex.dicom.iioplugin.transform;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.transform.impl.AutoWindowTransformation;
import com.garberex.dicom.iioplugin.transform.impl.ModalityLutLookupTransformation;
import com.garberex.dicom.iioplugin.transform.impl.ModalityLutRescaleTransformation;
import com.garberex.dicom.iioplugin.transform.impl.Monochrome1Transformation;
import com.garberex.dicom.iioplugin.transform.impl.VoiLutLookupTransformation;
import com.garberex.dicom.iioplugin.transform.impl.VoiLutWindowTransformation;
import com.garberex.dicom.iioplugin.image.DecodedImage;
import com.garberex.dicom.iioplugin.image.PixelDataReader;
import com.garberex.dicom.lut.Lut;
import com.garberex.dicom.lut.PhotometricInterpretation;
import com.garberex.log.JdtLogger;

import java.util.ArrayList;
import java.util.List;

public class TransformationBuilder {

    private JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

    public ImageTransformation[] getTransformations(PixelDataReader pixelDataReader) throws DicomException {

        // Raw list; every element added is an ImageTransformation, which the array cast on return
        // relies on.
        List result = new ArrayList();

        if ((pixelDataReader.getPhotometricType() == PhotometricInterpretation.MONOCHROME1)
            || (pixelDataReader.getPhotometricType() == PhotometricInterpretation.MONOCHROME2)) {

            // Modality comes before VOI so the window or VOI lookup reads the entries the modality
            // step has written.
            ImageTransformation modalityTransform = createModalityLutTransformation(pixelDataReader);
            if (modalityTransform != null) {
                result.add(modalityTransform);
            }

            ImageTransformation voiTransform = createVoiLutTransformation(pixelDataReader);
            if (voiTransform != null) {
                result.add(voiTransform);
            }

            // Inversion comes last so it flips the final display values, using the range ends
            // as they stand after the earlier steps.
            ImageTransformation monochromeTransforms = createMonochromeTransformation(pixelDataReader);
            if (monochromeTransforms != null) {
                result.add(monochromeTransforms);
            }
        }

        // An empty list yields a zero-length array, never null.
        return (ImageTransformation[]) result.toArray(new ImageTransformation[0]);
    }

    public DecodedImage applyTransformations(DecodedImage decodedImage,
        ImageTransformation[] transformations, DicomImageReadParam dicomImageReadParam) {

        DecodedImage d = decodedImage;

        // Order matters: each step reads the range and entries its predecessor left in the image's
        // GrayscaleLut.
        for (int i = 0; i < transformations.length; i++) {
            ImageTransformation t = transformations[i];

            // AutoWindowTransformation is only applied when auto window level is enabled.
            if (!dicomImageReadParam.isAutoWindowLevel() && (t instanceof AutoWindowTransformation)) {
                logger.info("skipping " + t.getClass().getName() + " ...");
            } else {
                logger.info("apply " + t.getClass().getName() + " ...");
                // d is replaced by each result, so whatever image a step returns is what the next
                // step sees.
                d = t.apply(d);
            }

        }
        return d;
    }

    private ImageTransformation createMonochromeTransformation(PixelDataReader pixelDataReader) throws DicomException {
        if (pixelDataReader.getPhotometricType() == PhotometricInterpretation.MONOCHROME1) {
            return new Monochrome1Transformation();
        } else {
            return null;
        }
    }

    /**
     * Rescale wins over a lookup table and needs both slope and intercept: with only one present
     * it falls through to the modality LUT, and with neither it returns null, so no modality step
     * is added. Any exception while reading the attributes or building the step is logged and also
     * yields null rather than failing the read.
     */
    private ImageTransformation createModalityLutTransformation(PixelDataReader pixelDataReader) throws DicomException {
        try {
            Double rescaleSlope = pixelDataReader.getRescaleSlope();
            Double rescaleIntercept = pixelDataReader.getRescaleIntercept();
            Lut modalityLut = pixelDataReader.getModalityLut();
    
            if ((rescaleIntercept != null) && (rescaleSlope != null)) {
                return new ModalityLutRescaleTransformation(rescaleSlope.doubleValue(), rescaleIntercept.doubleValue());
            } else if (modalityLut != null) {
                return new ModalityLutLookupTransformation(modalityLut);
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.warn("Error while constructing ModalityLUT transformation", e);
            return null;
        }
    }

    /**
     * Same precedence as the modality step: both window center and width, else the VOI LUT, else
     * an AutoWindowTransformation, so null comes back only when an exception was caught and
     * logged.
     */
    private ImageTransformation createVoiLutTransformation(PixelDataReader pixelDataReader) throws DicomException {
        try {
            Double windowCenter = pixelDataReader.getWindowCenter();
            Double windowWidth = pixelDataReader.getWindowWidth();
            Lut voiLut = pixelDataReader.getVoiLut();
    
            if ((windowWidth != null) && (windowCenter != null)) {
                return new VoiLutWindowTransformation(windowCenter.doubleValue(), windowWidth.doubleValue());
            } else if (voiLut != null) {
                return new VoiLutLookupTransformation(voiLut);
            } else {
                // No VoiLUT available, adjusting image with AutoWindowLevel
                return new AutoWindowTransformation();
            }
        } catch (Exception e) {
            logger.warn("Error while constructing VoiLUT transformation", e);
            return null;
        }
    }
}
