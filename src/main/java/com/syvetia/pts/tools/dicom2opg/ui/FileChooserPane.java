package com.syvetia.pts.tools.dicom2opg.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * GUI component to graphically select a file or directory.
 * Combination of a text field where file name (absolute or relative) can be typed 
 * and a button to launch a {@link JFileChooser}
 *
 */
public class FileChooserPane extends JPanel {
	private static final long serialVersionUID = 1L;

	public FileChooserPane(String pTitle, String pInitialFile) {
		super(new BorderLayout());
		setBorder(new TitledBorder(pTitle));

		// By default only .dcm and .dcmf files, plus directories, are shown.
		mExtensionFileFilter=new ExtensionFileFilter(new String[]{"dcm","dcmf"});
		mTxtField=new JTextField(pInitialFile);
		add(mTxtField);

		mButton=new JButton("...");
		mButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent pArg0) {
				selectFile();
			}
		});
		add(mButton,BorderLayout.EAST);
	}

	/**
	 * Specify file extensions that can be recognized as valid files. Others are hidden.
	 * @param pExtensions : list of file extensions (without heading dot '.')
	 */
	public void setFileExtensions(String[] pExtensions) {
		// Replaces the filter used the next time the dialog opens.
		mExtensionFileFilter=new ExtensionFileFilter(pExtensions);
	}
	
	public void setFileName(String pFilename) {
		mTxtField.setText(pFilename);
	}

	/**
	 * Returns null for empty text or a path that does not exist. Relative names resolve against
	 * the working directory.
	 */
	public File getSelectedFile() {
		String name=mTxtField.getText();
		if(name==null || name.length()==0) return null;
		File file=new File(name);
		if (!file.exists()) return null;
		return file;
	}

	/**
	 * Called when use clic on bt button : ask user to select a file
	 */
	protected void selectFile() {
		String startFolder=extractFolder(mTxtField.getText());
		JFileChooser chooser=startFolder==null?new JFileChooser():new JFileChooser(startFolder);
		chooser.setDialogTitle("Select file...");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setFileFilter(mExtensionFileFilter);
		int result=chooser.showOpenDialog(this);
		File file = chooser.getSelectedFile();
		// The text field changes only when the user approves a selected file.
		if (result==JFileChooser.APPROVE_OPTION && file!=null) mTxtField.setText(file.getPath());
	}
	
	/**
	 * Extract a "good" folder from the specified text 
	 * @param pText to inspect
	 * @return folder used to initiate JFileChooser or null if none can be determined
	 */
	private String extractFolder(String pText) {
		// Walks up the typed path until an existing entry is found. For "C:\data\missing\x.dcm",
		// if only C:\data exists, it returns "C:\data". With no separator left, it returns null.
		if (pText==null || pText.equals("")) return null;
		File file=new File(pText);
		if (file.exists()) {
			// An existing file yields its parent folder.
			if (file.isDirectory()) return file.getPath();
			else return file.getParent();
		} else {
			// The last "/" is looked for first, so a "\" after it in a mixed path is ignored.
			int index=file.getPath().lastIndexOf("/");
			if (index==-1) index=file.getPath().lastIndexOf("\\");
			if (index==-1) return null;
			return extractFolder(pText.substring(0,index));
		}
	}

	private JTextField mTxtField;
	private JButton mButton;
	private ExtensionFileFilter mExtensionFileFilter;

	/**
	 * Example...
	 * @param pArgs
	 */
	public static void main(String[] pArgs) {
		JPanel pane=new FileChooserPane("Left file",null);
		JFrame frame=new JFrame();
		frame.getContentPane().add(pane);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
