/*
 * Makes a DICOMDIR by writing two images of one patient, study and series and running dcmtk's
 * dcmmkdir on them in the temporary folder. It then reads that DICOMDIR with the eager
 * DicomDirReaderImpl and the lazy JitDicomDirReader. The tree printed by DicomDirPrinterImpl is
 * the common measure: both readers must print the same tree. Records appended through the JIT
 * classes and committed must show up in a fresh read by either reader and in dcmdump's output.
 * Records are reached by chains of getChild, one level down each, and getNext, to the following
 * sibling.
 */
package com.garberex.dicom.dir;

import static org.junit.Assert.*;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomWriter;
import com.garberex.dicom.dir.impl.DicomDirPrinterImpl;
import com.garberex.dicom.dir.impl.DicomDirReaderImpl;
import com.garberex.dicom.dir.jit.JITDicomDirImpl;
import com.garberex.dicom.dir.jit.JITDirectoryRecord;
import com.garberex.dicom.dir.jit.JitDicomDirReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomDirTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** a DICOMDIR that dcmmkdir makes, with undefined lengths, of the images IMG1 and IMG2 */
    private File dicomdir() throws Exception {
        return dicomdir("-e");
    }

    /**
     * IMG1 and IMG2 differ only in 63 and 430; 430 carries the Instance Number, 1 or 2, that the
     * IMAGE records print, and 428 the Series Number 1.
     */
    private File dicomdir(String lengths) throws Exception {
        for (int i = 1; i <= 2; i++) {
            DicomObject o = new DicomObject();
            String[] v = {"1.2.840.10008.5.1.4.1.1.7", "1.2.3.4." + i, "Doe^John", "P1", "20240102", "120000",
                    "1.2.3.5", "S1", "A1", "OT", "1.2.3.6"};
            int[] tags = {62, 63, 147, 148, 64, 70, 425, 427, 77, 81, 426};
            for (int j = 0; j < tags.length; j++) {
                o.set(tags[j], v[j]);
            }
            o.set(428, Integer.valueOf(1));
            o.set(430, Integer.valueOf(i));
            FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "IMG" + i));
            // Each image becomes a file of its own in the temporary folder, under the name its
            // Referenced File ID later prints.
            o.write(out, true, 8194, false);
            out.close();
        }
        // dcmmkdir runs in the temporary folder, so its file IDs are the bare names IMG1 and IMG2;
        // lengths passes -e or +e through to it.
        run("dcmmkdir", lengths, "+D", "DICOMDIR", "IMG1", "IMG2");
        return new File(tmp.getRoot(), "DICOMDIR");
    }

    private String run(String... cmd) throws Exception {
        // The process works in the temporary folder, and its output is read to the end before
        // waitFor, so a full pipe cannot stall it; on a nonzero exit the output becomes the
        // failure message.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        for (int c; (c = in.read()) >= 0;) {
            out.write(c);
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString("ISO-8859-1");
    }

    private static String print(DicomDir dir) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream flushes automatically, and the text is taken only after print returns.
        new DicomDirPrinterImpl().print(dir, new PrintStream(out, true));
        return out.toString();
    }

    @Test
    public void printsTheRecordTree() throws Exception {
        // Each level is indented two spaces deeper than its parent, and the two IMAGE records are
        // siblings; each record shows its keys in angle brackets.
        String expected = "PATIENT <Patient's Name:Doe^John> <Patient ID:P1>\n"
                + "  STUDY <Study Date:20240102> <Study Time:120000> <Study Instance UID:1.2.3.5> <Study ID:S1>"
                + " <Accession Number:A1>\n"
                + "    SERIES <Modality:OT> <Series Instance UID:1.2.3.6> <Series Number:1>\n"
                + "      IMAGE <Instance Number:1> <Referenced File ID:IMG1>\n"
                + "      IMAGE <Instance Number:2> <Referenced File ID:IMG2>\n";
        assertEquals(expected, print(new DicomDirReaderImpl().read(dicomdir())));
    }

    @Test
    public void readsEagerlyAndLazilyIntoTheSameTree() throws Exception {
        File file = dicomdir();
        DicomDir eager = new DicomDirReaderImpl().read(file);
        DicomDir lazy = new JitDicomDirReader().read(file);
        assertEquals(print(eager), print(lazy));
        assertTrue(eager.isFilesetConsistent());
        // The lazy reader still exposes the file meta information, with 29 as dcmmkdir wrote it.
        assertEquals("1.2.840.10008.1.3.10", lazy.getFileMetaInformation().getS(29));
        // getChild three times leads from PATIENT through STUDY and SERIES to the first IMAGE, and
        // getNext to the second; IMG2 is then resolved against the folder passed to getFile.
        DirectoryRecord image = lazy.getRootDirectoryRecord().getChild().getChild().getChild().getNext();
        assertEquals(new File(tmp.getRoot(), "IMG2"), image.getReferencedFileId().getFile(tmp.getRoot()));
    }

    /**
     * A new lazy record of the named type, which also stores the type name under 48 and one key
     * under tag; the printed tree shows 148 as Patient ID, 427 as Study ID and 50 as Referenced
     * File ID.
     */
    private static JITDirectoryRecord record(String type, int tag, Object value) throws DicomException {
        JITDirectoryRecord r = new JITDirectoryRecord(DirectoryRecordType.get(type), true);
        r.getDicomObject().set(48, type);
        r.getDicomObject().set(tag, value);
        return r;
    }

    @Test
    public void appendsRecordsThatReadBack() throws Exception {
        File file = dicomdir();
        JITDicomDirImpl dir = (JITDicomDirImpl) new JitDicomDirReader().read(file);
        DirectoryRecord root = dir.getRootDirectoryRecord();
        // The root record is the existing patient, which already has a STUDY child, so appending
        // another child must throw DicomException.
        try {
            root.appendChild(record("STUDY", 427, "S3"), DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
            fail("a patient with a study takes no second child");
        } catch (DicomException expected) {
        }
        DirectoryRecord patient = record("PATIENT", 148, "P2");
        // The new patient goes beside the root, and its study is appended before any commit and
        // with group lengths, so a single commit writes both.
        root.appendNext(patient, DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
        patient.appendChild(record("STUDY", 427, "S2"), DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_ALL);
        dir.commit();
        // Records read before the commit are still used afterwards: the second IMAGE gets IMG3 as
        // its next sibling, which a second commit writes.
        DirectoryRecord image = root.getChild().getChild().getChild().getNext();
        image.appendNext(record("IMAGE", 50, "IMG3"), DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
        dir.commit();

        // A fresh eager read must end its tree with IMG3 under the series and then the new patient
        // with its study, and a fresh lazy read must print exactly the same.
        String printed = print(new DicomDirReaderImpl().read(file));
        assertTrue(printed, printed.endsWith("IMG2>\n      IMAGE <Referenced File ID:IMG3>\n"
                + "PATIENT <Patient ID:P2>\n  STUDY <Study ID:S2>\n"));
        assertEquals(printed, print(new JitDicomDirReader().read(file)));
        // dcmdump must parse the edited file and find both the new file ID and the new patient ID.
        String dump = run("dcmdump", "-E", "DICOMDIR");
        assertTrue(dump, dump.contains("(0004,1500) CS [IMG3]") && dump.contains("(0010,0020) LO [P2]"));
        // item delimiters of length 0
        String bytes = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertFalse(bytes.contains("\u00fe\u00ff\r\u00e0\u00ff"));
    }

    /** dcmmkdir's default: a record sequence of defined length, which each commit lengthens */
    @Test
    public void appendsToASequenceOfDefinedLength() throws Exception {
        // The first commit writes the patient alone, and the second adds its study to a record
        // already written, so defined lengths must be updated a second time.
        File file = dicomdir("+e");
        JITDicomDirImpl dir = (JITDicomDirImpl) new JitDicomDirReader().read(file);
        DirectoryRecord patient = record("PATIENT", 148, "P2");
        dir.getRootDirectoryRecord().appendNext(patient, DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
        dir.commit();
        patient.appendChild(record("STUDY", 427, "S2"), DicomWriter.SEQLEN_UNDEFINED, DicomWriter.GRPLEN_NONE);
        dir.commit();
        String printed = print(new DicomDirReaderImpl().read(file));
        assertTrue(printed, printed.endsWith("IMG2>\nPATIENT <Patient ID:P2>\n  STUDY <Study ID:S2>\n"));
        // dcmdump must still parse the file and find S2 as (0020,0010).
        String dump = run("dcmdump", "-E", "DICOMDIR");
        assertTrue(dump, dump.contains("(0020,0010) SH [S2]"));
    }

    @Test
    public void aFileThatIsNoDicomdirHasNoRecords() throws Exception {
        dicomdir();
        // IMG1 is a plain image file; reading it as a DICOMDIR yields a null root record and
        // prints as the empty string.
        DicomDir dir = new DicomDirReaderImpl().read(new File(tmp.getRoot(), "IMG1"));
        assertNull(dir.getRootDirectoryRecord());
        assertEquals("", print(dir));
    }
}
