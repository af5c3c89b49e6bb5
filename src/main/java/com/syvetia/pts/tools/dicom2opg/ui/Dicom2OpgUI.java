/*
 * Swing front end around one shared Dicom2Opg converter. The constructor first runs the
 * command-line arguments, then sends stdout and stderr into a log area and builds a properties
 * table bound to the converter, a file chooser, buttons and a file history. Files reach
 * process(File) from the Process button, a double click or Enter in the history, or a drop on the
 * window. Each call records the file in history, converts it while holding the converter's lock,
 * then reloads the properties table. Process and double click convert on the event thread; Enter
 * and drops start a background thread for the batch.
 */
package com.syvetia.pts.tools.dicom2opg.ui;

import com.garberex.dicom.DicomException;
import com.syvetia.pts.tools.dicom2opg.Dicom2Opg;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class Dicom2OpgUI {
	public Dicom2OpgUI(String[] pArgs) throws IllegalArgumentException, IOException, DicomException {
		// System.out is redirected only afterwards, so this run prints to the console, and an
		// exception here stops before any window is built.
		mDicom2opg.process(pArgs);//do that first to check init parameter and report errors first
		
		JTextArea logTextArea=new JTextArea(20,80);
		LogPanelOut outPanel=new LogPanelOut(logTextArea);
		PrintStream out = new PrintStream(outPanel);
		// Both streams share one PrintStream, so normal output and every later printStackTrace
		// land in the log area in write order.
		System.setOut(out );
		System.setErr(out );

		mFileChooser=new FileChooserPane("File/directory",null);
		
		JScrollPane propsScrollPane=new JScrollPane(createPropsTable());
		propsScrollPane.setBorder(new TitledBorder("Properties"));
		propsScrollPane.setPreferredSize(new Dimension(250,200));
		propsScrollPane.setMinimumSize(new Dimension(50,220));
		
		JScrollPane logScrollPane=new JScrollPane(logTextArea);
		logScrollPane.setBorder(new TitledBorder("Logs"));
		
		// Must run before the scroll pane is built, since it assigns mFileHisto.
		createFileHisto();
		JScrollPane fileHistoScrollPane=new JScrollPane(mFileHisto);	
		fileHistoScrollPane.setBorder(new TitledBorder("File history"));
		fileHistoScrollPane.setPreferredSize(new Dimension(50,150));
		
		JPanel main = new JPanel(new BorderLayout());
		main.add(mFileChooser,BorderLayout.NORTH);
		main.add(createButtonsPane(),BorderLayout.CENTER);
		
		JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, propsScrollPane, main);
		JSplitPane bottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fileHistoScrollPane, logScrollPane);
		JSplitPane content = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
	
		JFrame frame = new JFrame("Dicom2Opg");
		frame.setContentPane(content );

		// On the frame, so dropping files anywhere on the window starts a conversion.
		MyTransferHandler transferHandler = new MyTransferHandler();
		frame.setTransferHandler(transferHandler);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(800,800);
		frame.setLocation(100, 30);
		ImageIcon frameIcon = loadImageIcon("splash.png");
		if (frameIcon != null) {
			frame.setIconImage(frameIcon.getImage());
		}
		frame.setVisible(true);
	}
	
	/**
	 * Looks the name up from the classpath root; returns null and logs an error when the resource
	 * is absent or its image height is not positive.
	 */
	public ImageIcon loadImageIcon(String pName) {
		URL imageurl = getClass().getResource("/"+pName);
		if (imageurl != null) {
			ImageIcon icon = new ImageIcon(imageurl);
			if (icon.getIconHeight() > 0) {
				return icon;
			}
		}
		System.out.println("ERROR: Unable to load icon "+pName);
		return null;
	}
	
	private JTable createPropsTable() {
		// Every change to the model pushes its whole property set back into the converter.
		mPropsModel = new PropertiesTableModel(mDicom2opg.getProperties());
		mPropsModel.addTableModelListener( new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent pE) {
				mDicom2opg.setProperties(mPropsModel.getProperties());
			}
		});
		JTable propsTable=new JTable(mPropsModel) {
			private static final long serialVersionUID = 1L;
			@Override
			public TableCellRenderer getCellRenderer(int pRow, int pColumn) {
		        // Boolean values in column 1 get the checkbox renderer; other cells share the
		        // String renderer with a per-cell tooltip.
		        Object value=getValueAt(pRow,pColumn);
		        TableCellRenderer renderer=getDefaultRenderer(String.class);
		        if (pColumn == 1 && value instanceof Boolean) {
		            renderer=getDefaultRenderer(Boolean.class); 
		        } else {
		        	if (value!=null) {
		        		String tooltip = value.toString();
		        		if (pColumn == 0) {
		        			// Column 0 text must be a CfgProperties constant name, otherwise
		        			// valueOf throws IllegalArgumentException while rendering.
		        			String propDoc=Dicom2Opg.getPropertyDoc(Dicom2Opg.CfgProperties.valueOf(value.toString()));
		        			tooltip+=" : "+propDoc;
		        		} 
			            ((DefaultTableCellRenderer)renderer).setToolTipText(tooltip);
		        	}
		        }
		        return renderer; 
			}
			@Override
			public TableCellEditor getCellEditor(int pRow, int pColumn) {
				// Only Boolean values in column 1 get the checkbox editor; all other cells are
				// edited as text.
				if (pColumn==1) {
			        Object value=getValueAt(pRow,pColumn);
					if (value instanceof Boolean) {
						return(getDefaultEditor(Boolean.class));
					}
				} 
				return(getDefaultEditor(String.class));
			}
		};
		return propsTable;
	}
	
	private JPanel createButtonsPane() {
		JPanel btnPane=new JPanel();
		JButton processButton=new JButton("Process");
		processButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent pE) {
				// Null for an empty or nonexistent path, so the button then does nothing.
				File file=mFileChooser.getSelectedFile();
				if (file==null) return;
				try {
					// Runs on the event thread, so the window does not repaint until the file is
					// done, and it waits while a background batch holds the converter's lock.
					process(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		btnPane.add(processButton);
		
		JButton usageButton=new JButton("Usage");
		usageButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent pE) {
				Dicom2Opg.usage();
			}
		});
		btnPane.add(usageButton);
		
		JButton showConfigButton=new JButton("Show Config");
		showConfigButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent pE) {
				mDicom2opg.showProperties();
			}
		});
		btnPane.add(showConfigButton);
		
		JButton helpButton=new JButton("Help");
		helpButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent pE) {
				try {
					// help.html is resolved against the working directory.
					Desktop.getDesktop().browse(new File("help.html").toURI());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		btnPane.add(helpButton);
		return btnPane;
	}
	
	private void createFileHisto() {
		// One column, no rows at first; cells are not editable so a double click reaches the mouse
		// listener instead of starting an editor.
		mFileHisto=new JTable(0,1) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int pRow, int pColumn) {
				return false;
			}
		};
		mFileHisto.setTableHeader(null);
		mFileHisto.addMouseListener(new MouseInputAdapter() {
			@Override
			public void mouseClicked(MouseEvent pE) {
		        if (pE.getClickCount() == 2) {
					super.mouseClicked(pE);
					try {
						process(new File(mFileHisto.getValueAt(mFileHisto.getSelectedRow(),0).toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
			}
		});
		mFileHisto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Consuming Enter here keeps the table's own Enter action from moving the
                // selection before keyTyped reads it.
                if (evt.getKeyCode()==KeyEvent.VK_ENTER ) {
                    evt.consume();
                }
            }
			
			@Override
			public void keyTyped(KeyEvent pE) {
				if (pE.getKeyChar()=='\n') {
					int[] selectedRows = mFileHisto.getSelectedRows();
					List<File> selectedFiles=new ArrayList<File>(selectedRows.length);
					for (int row:selectedRows) {
						// Inserting at 0 reverses the order: rows A,B,C become C,B,A, and since
						// each processed file goes to the history top, the history ends A,B,C
						// again.
						selectedFiles.add(0,new File(mFileHisto.getValueAt(row,0).toString()));
					}
					try {
						process(selectedFiles);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Added to history before conversion, so it appears even if processing fails. Properties are
	 * reloaded afterwards to pick up any change made by processing. One file is converted at a
	 * time; the tables change on the event thread.
	 */
	private void process(final File pFile) throws IOException, DicomException {
		onEventThread(new Runnable() {
			public void run() {
				addFileToHisto(pFile);
			}
		});
		// The converter is the lock, so conversions from the event thread and from batch threads
		// never overlap.
		synchronized (mDicom2opg) {
			mDicom2opg.processFile(pFile.toString());
		}
		onEventThread(new Runnable() {
			public void run() {
				mPropsModel.setProperties(mDicom2opg.getProperties());
			}
		});
	}

	/**
	 * Runs inline on the event thread, keeping order strict there; from other threads the task is
	 * queued and this returns at once.
	 */
	static void onEventThread(Runnable pTask) {
		if (SwingUtilities.isEventDispatchThread()) pTask.run();
		else SwingUtilities.invokeLater(pTask);
	}
	
	/**
	 * History keeps the newest 100 paths at the top; setRowCount drops the oldest rows. Repeated
	 * paths are not merged.
	 */
	private final static int MaxFileHistoRowCount=100;

	private void addFileToHisto(File pFile) {
		DefaultTableModel model=((DefaultTableModel)mFileHisto.getModel());
		model.insertRow(0,new String[]{pFile.toString()});
		if (model.getRowCount()>MaxFileHistoRowCount) {
			model.setRowCount(MaxFileHistoRowCount);
		}
	}

	private void process(final List<File> pFiles) throws IOException, DicomException {
		// Each batch gets its own thread; two batches take turns at the converter's lock in no
		// fixed order, and a failing file is logged while the rest continue.
		new Thread() {
			@Override
			public void run() {
				for (File file:pFiles) {
					try {
						process(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
		
	class MyTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		public boolean canImport(TransferHandler.TransferSupport pSupport) {
			// Any file list is accepted, directories included, whatever its extensions.
			if (pSupport.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				pSupport.setShowDropLocation(true);
				return (true);
			}
			return (false);
		}

		public boolean importData(TransferHandler.TransferSupport pSupport) {
			if (!pSupport.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return (false);
			}
			try {
				@SuppressWarnings("unchecked")
				List<File> files = (List)pSupport.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				// Returns true as soon as the batch thread starts; later conversion failures do
				// not fail the drop.
				process(files);
				return (true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (false);
		}
	}

	/**
	 * Shared by the event thread and batch threads, and also used as their lock.
	 */
	private Dicom2Opg mDicom2opg=new Dicom2Opg();
	private PropertiesTableModel mPropsModel;
	private JTable mFileHisto;
	private FileChooserPane mFileChooser;
	
	public static void main(String[] pArgs) throws IllegalArgumentException, IOException, DicomException {
		new Dicom2OpgUI(pArgs);
	}

}
