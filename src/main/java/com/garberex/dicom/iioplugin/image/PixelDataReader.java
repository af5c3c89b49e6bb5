/*
 * Gives typed access to the image attributes of a DICOM object and extracts the bytes of one
 * frame. Attribute getters read numbered keys from dicomObject. The rescale, window and
 * VOI/modality LUT getters instead defer entirely to EncapsulatedAttributes when a second object
 * was passed to the constructor. getFrame uses the item count of the element keyed 1184 to tell
 * native storage (one item, split by equal division) from encapsulated storage (the first item
 * holds offsets and the rest are fragments). When there are more fragments than frames, it
 * rebuilds a frame by scanning fragments with isJpegEndMarker.
 */
package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.iioplugin.PixelDecodeException;
import com.garberex.dicom.lut.ByteSlice;
import com.garberex.dicom.lut.ColorMode;
import com.garberex.dicom.lut.LutRepresentation;
import com.garberex.dicom.lut.Lut;
import com.garberex.dicom.lut.NumberParser;
import com.garberex.dicom.lut.PaletteLut;
import com.garberex.dicom.lut.PhotometricInterpretation;
import com.garberex.dicom.lut.VoiLut;
import com.garberex.dicom.lut.ModalityLut;
import com.garberex.log.JdtLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A convenience reader for DICOM pixel data.
 */
public class PixelDataReader {

    private JdtLogger logger = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

    private DicomObject dicomObject;

    private EncapsulatedAttributes encapsulated;

    /**
     * A null encapsulated object leaves the field null, so hasEncapsulated is false and every
     * getter falls back to dicomObject.
     */
    protected PixelDataReader(DicomObject dicomObject, DicomObject encapsulated) {
        this.dicomObject = dicomObject;
        if (encapsulated != null) {
            this.encapsulated = new EncapsulatedAttributes(encapsulated);
        }
    }

    public DicomObject getDicomObject() {
        return this.dicomObject;
    }

    public EncapsulatedAttributes getEncapsulated() {
        return encapsulated;
    }

    public boolean hasEncapsulated() {
        return this.encapsulated != null;
    }

    public PhotometricInterpretation getPhotometricType() throws DicomException {
        return PhotometricInterpretation.lookup(dicomObject.getS(462));
    }

    public int getSamplesPerPixel() throws DicomException {
        return dicomObject.getI(461);
    }

    public int getBitsAllocated() throws DicomException {
        return dicomObject.getI(475);
    }

    public int getBitsStored() throws DicomException {
        return dicomObject.getI(476);
    }

    /**
     * @return the number of frames, 1 if not present
     * @throws DicomException
     */
    public int getFrameCount() throws DicomException {
        // A result of Integer.MAX_VALUE is treated as "not present" and mapped to 1 frame.
        int numberofFrames = dicomObject.getI(464);
        return (numberofFrames != Integer.MAX_VALUE) ? numberofFrames : 1;
    }

    /**
     * Both keys must be present or null is returned. The same holds for the blue and green getters
     * with their own key pairs. All three build their PaletteLut with getPixelRepresentation.
     */
    public PaletteLut getRedLut() throws DicomException {
        if (dicomObject.get(498) != null &&
            dicomObject.get(494) != null) {

            return new PaletteLut(getPixelRepresentation(),
                                          dicomObject,
                                          494,
                                          498);
        }
        return null;
    }

    public PaletteLut getBlueLut() throws DicomException {
        if (dicomObject.get(500) != null &&
            dicomObject.get(496) != null) {

            return new PaletteLut(getPixelRepresentation(),
                                          dicomObject,
                                          496,
                                          500);
        }
        return null;
    }

    public PaletteLut getGreenLut() throws DicomException {
        if (dicomObject.get(499) != null &&
            dicomObject.get(495) != null) {

            return new PaletteLut(getPixelRepresentation(),
                                          dicomObject,
                                          495,
                                          499);
        }
        return null;
    }

    public LutRepresentation getPixelRepresentation() throws DicomException {
        return LutRepresentation.fromCode(dicomObject.getI(478));
    }

    /**
     * When encapsulated attributes exist, they are the only source and dicomObject's own value is
     * never read. The same holds for the intercept, window and LUT getters below.
     */
    public Double getRescaleSlope() throws DicomException {
        if (hasEncapsulated()) {
            return encapsulated.getRescaleSlope();
        } else {
            String s = (String) dicomObject.get(490);
            return NumberParser.parseDouble(s);
        }
    }

    public Double getRescaleIntercept() throws DicomException {
        if (hasEncapsulated()) {
            return encapsulated.getRescaleIntercept();
        } else {
            String s = (String) dicomObject.get(489);
            return NumberParser.parseDouble(s);
        }
    }

    public Lut getModalityLut() throws DicomException {
        if (hasEncapsulated()) {
            return encapsulated.getModalityLut(getPixelRepresentation());
        } else {
            // The lookup result is cast, so a non-DicomObject value under this key raises
            // ClassCastException rather than returning null.
            DicomObject item = (DicomObject)dicomObject.get(505);

            if (item != null) {
                return new ModalityLut(item,
                                              getPixelRepresentation());
            }
            return null;
        }
    }

    public Double getWindowCenter() throws DicomException {
        if (hasEncapsulated()) {
            return encapsulated.getWindowCenter();
        } else {
            String s = (String) dicomObject.get(487);
            return NumberParser.parseDouble(s);
        }
    }

    public Double getWindowWidth() throws DicomException {
        if (hasEncapsulated()) {
            return encapsulated.getWindowWidth();
        } else {
            String s = (String) dicomObject.get(488);
            return NumberParser.parseDouble(s);
        }
    }

    public Lut getVoiLut() throws DicomException {
        if (hasEncapsulated()) {
            return encapsulated.getVoiLut(getPixelRepresentation());
        } else {
            DicomObject item = (DicomObject)dicomObject.get(510);
            if (item != null) {
                return new VoiLut(item, getPixelRepresentation());
            }
            return null;
        }
    }

    /**
     * Get the transfer syntax constant.
     *
     * A missing transfersyntax is assumed to be 'Implicit VR Little Endian'.
     *
     * @return the transfer syntax constant
     */
    public int getTransferSyntaxConstant() throws DicomException {

        int transferSyntaxConstant = 8193; // Implicit VR Little Endian

        // The default is returned silently when there is no meta information, and with a warning
        // when the meta information lacks the UID.
        DicomObject fileMetaInformation = dicomObject.getFileMetaInformation();

        if (fileMetaInformation == null) {
            return transferSyntaxConstant;
        }

        String transferSyntaxUID = fileMetaInformation.getS(31);

        if (transferSyntaxUID == null) {
            logger.warn("no transfersyntax found in File Meta Information, assuming 'Implicit VR Little Endian'");
            return transferSyntaxConstant;
        } else {
            try {
                // An unrecognised UID string is not defaulted; it ends the call with a
                // DicomException.
                transferSyntaxConstant = UID.getUIDEntry(transferSyntaxUID).getConstant();
            } catch (UnknownUIDException e) {
                throw new DicomException("unkown UID: " + transferSyntaxUID);
            }
        }
        return transferSyntaxConstant;
    }

    public int getColumns() throws DicomException {
        return dicomObject.getI(467);
    }

    public int getRows() throws DicomException {
        return dicomObject.getI(466);
    }

    public ColorMode getPlanarConfiguration() throws DicomException {
        return ColorMode.fromValue(dicomObject.getI(463));
    }

    /**
     * Get the pixel data of the specified frame.
     *
     * @param frame index of the requested frame
     * @return the specified frame
     */
    public ByteSlice getFrame(int frame) throws DicomException, PixelDecodeException {
        // One item means native pixel data. More items mean encapsulated data whose first item is
        // the offset table.
        int delimiters = dicomObject.getSize(1184);
        int frames = getFrameCount();

        if (delimiters == 1) {
            if (frames == 1) {
                // entire byte stream
                byte[] pixelData = (byte[])dicomObject.get(1184);
                return new ByteSlice(pixelData, 0 , pixelData.length);
            } else {
                // multiple frames
                if (frames < 1 || frame < 0 || frame >= frames) {
                    throw new PixelDecodeException("invalid frame " + frame + " for number of frames " + frames);
                }
                byte[] pixelData = (byte[])dicomObject.get(1184);
                // For example, 1000 bytes over 3 frames gives frameLength 333, so frame 2 covers
                // bytes 666 to 998 and byte 999 is never returned.
                int frameLength = pixelData.length / frames; // careful we just divide
                return new ByteSlice(pixelData, frame * frameLength, frameLength);
            }
        } else {
            // PixelData is encapsulated

            int fragments = delimiters - 1; // the first contains offset info

            // With 4 items there are 3 fragments, so frames 0 to 2 pass and frame 3 is rejected.
            // This check counts fragments, not frames.
            if (frame < 0) {
                throw new PixelDecodeException("invalid frame " + frame);
            } else if (frame > fragments - 1) {
                throw new PixelDecodeException("error decoding JPEG encapsulated stream: number of fragments "
                        + " " + fragments  + " < specified frame " + frame);
            } else {

                // When counts match, frame n is taken directly from item n + 1, which skips the
                // offset item.
                if (frames == fragments) {
                    // one fragment per frame
                    byte[] pixelData = (byte[])dicomObject.get(1184, frame + 1);
                    return new ByteSlice(pixelData, 0 , pixelData.length);
                } else {
                    // a frame may span several fragments
                    try {
                        logger.debug("defragment pixels: frames: " + frames + ", fragments: " + fragments);

                        // Walks fragments in order, appending a fragment only while currentFrame
                        // equals the requested frame. Each fragment ending in an end marker
                        // advances currentFrame. For fragments A, B(end), C(end) and frame 1: A
                        // and B are skipped, C is written, and the loop breaks once currentFrame
                        // reaches 2. If fewer end markers exist than the requested index, the loop
                        // ends with nothing written and an empty slice is returned.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int currentFrame = 0;
                        int delimiterIndex = 1; // start at index 1: zero based and first one contains frame offsets
                        while (delimiterIndex <= fragments) {
                            // get the defragmentized stream to the output stream
                            byte[] pixelData = (byte[])dicomObject.get(1184, delimiterIndex);

                            if (currentFrame == frame) {
                                bos.write(pixelData);
                            }

                            // The marker test runs after the write, so the fragment that closes a
                            // frame is still included in that frame.
                            if (isJpegEndMarker(pixelData)) {
                                currentFrame++;
                            }

                            if (currentFrame > frame) {
                                break;
                            }

                            delimiterIndex++;
                        }
                        bos.close();
                        byte[] pixelData = bos.toByteArray();
                        return new ByteSlice(pixelData, 0 , pixelData.length);

                    } catch (IOException e) {
                        logger.error(e);
                        throw new PixelDecodeException("unable to defragment pixel data");
                    }
                }
            }
        }
    }

    /**
     * Tests only the trailing bytes of a fragment, compared as signed bytes -1 and -39. A fragment
     * shorter than 2 bytes never ends a frame.
     */
    private boolean isJpegEndMarker(byte[] pixelData) {
        int length = pixelData.length;

        if (length < 2) {
            return false;
        } else if (length == 2) {
            return pixelData[0] == -1 && pixelData[1] == -39;
        } else {
            // For length 3 or more, four patterns count: -1,-39 as the last two bytes; -1,-39
            // followed by one extra byte; -39,-1 as the last two bytes; and -39,-1 followed by one
            // extra byte. For example, [.., -1, -39, 0] matches through c and b.
            byte a = pixelData[length - 1];
            byte b = pixelData[length - 2];
            byte c = pixelData[length - 3];

            // the end marker may be followed by one trailing byte, or appear byte-swapped
            return b == -1 && a == -39 || (c == -1 && b == -39) || (b == -39 && a == -1) || (c == -39 && b == -1);
        }
    }
}
