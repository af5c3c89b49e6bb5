/*
 * Drives the Dicom2Opg Swing window without a user. It finds components by type and buttons by
 * label, types a path, edits the properties table, clicks Process, Usage and Show Config,
 * simulates a drop of files, and cancels a file chooser. Work that touches components runs on the
 * event dispatch thread through invokeAndWait or invokeLater, and values are carried out in
 * one-element arrays because anonymous classes need final locals. Each test is skipped on a
 * headless system, and the first two restore System.out and System.err and dispose the window they
 * opened.
 */
package com.syvetia.pts.tools.dicom2opg.ui;

import static org.junit.Assert.*;

import com.syvetia.pts.tools.dicom2opg.Dicom2OpgTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Dicom2OpgUITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A depth-first walk that adds every descendant of the given class, nested ones included, to
	 * pFound and returns that list.
	 */
	static <T> List<T> find(Container pParent, Class<T> pClass, List<T> pFound) {
		for (Component c : pParent.getComponents()) {
			if (pClass.isInstance(c))
				pFound.add(pClass.cast(c));
			if (c instanceof Container)
				find((Container) c, pClass, pFound);
		}
		return pFound;
	}

	/**
	 * Clicks every button whose text equals pText, not only the first.
	 */
	static void click(Container pFrame, String pText) {
		for (AbstractButton b : find(pFrame, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (pText.equals(b.getText()))
				b.doClick();
	}

	/**
	 * Opens the window with no arguments and returns the showing frame titled Dicom2Opg, or null
	 * if none is showing when the constructor returns.
	 */
	static JFrame start() throws Exception {
		new Dicom2OpgUI(new String[0]);
		for (Frame f : Frame.getFrames())
			if ("Dicom2Opg".equals(f.getTitle()) && f.isShowing())
				return (JFrame) f;
		return null;
	}

	@Test
	public void processConvertsTheChosenFileWithTheEditedProperties() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final File dcm = Dicom2OpgTest.save(Dicom2OpgTest.image(1, 1, false, null, 4), tmp.newFile("ui.dcm"));
		// Saved here and restored in finally, so that whatever the window does to the standard
		// streams stays within this test.
		PrintStream out = System.out, err = System.err;
		final JFrame[] frame = new JFrame[1];
		final String[] log = new String[1];
		try {
			frame[0] = start();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Container pane = frame[0].getContentPane();
					FileChooserPane chooser = find(pane, FileChooserPane.class, new ArrayList<FileChooserPane>()).get(0);
					// The first text field of the chooser pane holds the path that Process
					// converts.
					find(chooser, JTextField.class, new ArrayList<JTextField>()).get(0).setText(dcm.getPath());
					// The first Process writes ui_0.opg.
					click(pane, "Process");
					JTable props = null, history = null;
					// The properties table is recognised by its model; the other table is the
					// history.
					for (JTable t : find(pane, JTable.class, new ArrayList<JTable>()))
						if (t.getModel() instanceof PropertiesTableModel)
							props = t;
						else
							history = t;
					// Setting overwrite to true lets the second Process replace ui_0.opg, which
					// adds the "Overwritting it..." line to the log.
					for (int row = 0; row < props.getRowCount(); row++)
						if ("overwrite".equals(props.getValueAt(row, 0)))
							props.setValueAt(Boolean.TRUE, row, 1);
					click(pane, "Process");
					click(pane, "Usage");
					click(pane, "Show Config");
					// Both runs appear in the history, with the chosen path in the first row.
					assertEquals(2, history.getRowCount());
					assertEquals(dcm.getPath(), history.getValueAt(0, 0));
					// The first text area is the log that the assertions below search.
					log[0] = find(pane, JTextArea.class, new ArrayList<JTextArea>()).get(0).getText();
				}
			});
		} finally {
			System.setOut(out);
			System.setErr(err);
			if (frame[0] != null)
				frame[0].dispose();
		}
		assertTrue(new File(tmp.getRoot(), "ui_0.opg").isFile());
		assertTrue(log[0], log[0].contains("Overwritting it..."));
		assertTrue(log[0], log[0].contains("Usage: "));
		assertTrue(log[0], log[0].contains("overwrite=true"));
	}

	@Test
	public void droppedFilesConvertAwayFromTheWindowAndShowOnIt() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final File dcm = Dicom2OpgTest.save(Dicom2OpgTest.image(1, 1, false, null, 4), tmp.newFile("drop.dcm"));
		PrintStream out = System.out, err = System.err;
		JFrame frame = null;
		final List<String> offEventThread = new ArrayList<String>();
		try {
			frame = start();
			JTable history = null;
			// Found before any conversion starts, so its listener sees every change.
			for (JTable t : find(frame.getContentPane(), JTable.class, new ArrayList<JTable>()))
				if (!(t.getModel() instanceof PropertiesTableModel))
					history = t;
			// Records any history change made off the event dispatch thread; the test expects
			// none.
			history.getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent pE) {
					if (!SwingUtilities.isEventDispatchThread())
						offEventThread.add("history");
				}
			});
			// Does the same for the log text; attribute-only changes are ignored.
			find(frame.getContentPane(), JTextArea.class, new ArrayList<JTextArea>()).get(0).getDocument()
					.addDocumentListener(new DocumentListener() {
						public void insertUpdate(DocumentEvent pE) {
							if (!SwingUtilities.isEventDispatchThread())
								offEventThread.add("log");
						}
						public void removeUpdate(DocumentEvent pE) {
							insertUpdate(pE);
						}
						public void changedUpdate(DocumentEvent pE) {
						}
					});
			// A file list holding the same file twice, so two history rows are expected.
			Transferable files = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.javaFileListFlavor };
				}
				public boolean isDataFlavorSupported(DataFlavor pFlavor) {
					return DataFlavor.javaFileListFlavor.equals(pFlavor);
				}
				public Object getTransferData(DataFlavor pFlavor) {
					return Arrays.asList(dcm, dcm);
				}
			};
			// importData returns while the conversion is still running; the loop then polls for up
			// to 10 seconds until two rows appear.
			assertTrue(frame.getTransferHandler().importData(new TransferHandler.TransferSupport(frame, files)));
			for (int i = 0; i < 200 && history.getRowCount() < 2; i++)
				Thread.sleep(50);
			// An empty task run to completion on the event thread ensures that updates queued
			// before it are applied before the checks.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			assertEquals(2, history.getRowCount());
		} finally {
			System.setOut(out);
			System.setErr(err);
			if (frame != null)
				frame.dispose();
		}
		assertTrue(new File(tmp.getRoot(), "drop_0.opg").isFile());
		// Neither the history model nor the log may have been changed from any thread other than
		// the event dispatch thread.
		assertEquals(new ArrayList<String>(), offEventThread);
	}

	@Test
	public void cancelledChoiceKeepsTheTypedFile() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The text field starts with the folder path.
		final FileChooserPane pane = new FileChooserPane("File", tmp.getRoot().getPath());
		final CountDownLatch chosen = new CountDownLatch(1);
		// The chooser dialog blocks the clicking code until it closes, so the click runs later on
		// the event thread, and the latch marks its return.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				click(pane, "...");
				chosen.countDown();
			}
		});
		List<JFileChooser> choosers = new ArrayList<JFileChooser>();
		// Polls the showing windows every 50 ms until the chooser appears.
		while (choosers.isEmpty()) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing())
					find(w, JFileChooser.class, choosers);
		}
		final JFileChooser chooser = choosers.get(0);
		final File other = tmp.newFile("other.dcm");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A file is selected and the dialog is then cancelled, so the selection must be
				// discarded.
				chooser.setSelectedFile(other);
				chooser.cancelSelection();
			}
		});
		chosen.await();
		// The field still holds the folder path it started with.
		assertEquals(tmp.getRoot().getPath(), find(pane, JTextField.class, new ArrayList<JTextField>()).get(0).getText());
	}
}
