package com.syvetia.pts.tools.dicom2opg.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * 
 * Redirect dos/unix System.out/System.err to JTextArea.
 * No performance optimization, don't use in real production System.out usage (since text is limited by memory)
 *
 */
public class LogPanelOut extends OutputStream {

	/**
	 * setTextArea must be called before the first newline is written.
	 */
	public LogPanelOut() {
	}

	public LogPanelOut(JTextArea pTextArea) {
		mTextArea=pTextArea;
	}

	public LogPanelOut(JTextArea pTextArea, int pMaxLineNb) {
		mTextArea=pTextArea;
		mMaxLineNb=pMaxLineNb;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int pB) throws IOException {
		// Each byte becomes one char, so only single-byte characters display as written.
		mCurrentLine.append((char)(pB&0xFF));//java byte's are signed
		// Text reaches the area only on newline. A partial line stays buffered.
		if (pB=='\n') {//announce flush
			final StringBuffer line=mCurrentLine;
			mCurrentLine=new StringBuffer(200);
			// The area changes on the event thread only.
			Dicom2OpgUI.onEventThread(new Runnable() {
				public void run() {
					//keep log buffer under max limit...
					int numberLineToDelete=mTextArea.getLineCount()-mMaxLineNb+1;
					if (numberLineToDelete>0) {
						try {
							// If the offset is rejected, trimming is skipped for this line only.
							mTextArea.getDocument().remove(0, mTextArea.getLineStartOffset(numberLineToDelete));
						} catch (BadLocationException e) {}
					}
					//append :
					String text=mTextArea.getText();
					// The whole text is re-set for each line, so the cost grows with the area's size.
					text+=line;
					mTextArea.setText(text);
					if (mAutoScroll) mTextArea.setCaretPosition(mTextArea.getDocument().getLength());
				}
			});
		}
	}

	public JTextArea getTextArea() {
		return mTextArea;
	}

	public void setTextArea(JTextArea pTextArea) {
		mTextArea = pTextArea;
	}

	public int getMaxLineNb() {
		return mMaxLineNb;
	}

	public void setMaxLineNb(int pMaxLineNb) {
		mMaxLineNb = pMaxLineNb;
	}

	public boolean isAutoScroll() {
		return mAutoScroll;
	}

	public void setAutoScroll(boolean pAutoScroll) {
		mAutoScroll = pAutoScroll;
	}

	private StringBuffer mCurrentLine=new StringBuffer(200);
	private JTextArea mTextArea;
	private int mMaxLineNb=1000;
	private boolean mAutoScroll=true;
	
	
	/**
	 * Example, sending string to Java console
	 */
	public static void main(String[] pArgs) {
		JTextArea textArea=new JTextArea(20,20);
		LogPanelOut out = new LogPanelOut();
		out.setTextArea(textArea);
		System.setOut(new PrintStream(out));
		JFrame frame=new JFrame("Logs...");
		frame.getContentPane().add(new JScrollPane(textArea));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500,500);
		frame.setVisible(true);
		int i=0;
		// Endless loop to show scrolling and trimming. Stop it by closing the window.
		while (true) {
			System.out.println("Essai... "+i++);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {e.printStackTrace();}
		}
	}
}
