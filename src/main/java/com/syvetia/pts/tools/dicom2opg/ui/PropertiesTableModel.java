/*
 * Shows a java.util.Properties object as a two-column Swing table of names and values, where only
 * values can be edited. Rows are found by position in the entry set, and edits go back into the
 * same Properties object that the getter returns.
 */
package com.syvetia.pts.tools.dicom2opg.ui;

import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PropertiesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private Properties mProperties;
	
	public PropertiesTableModel() {
		mProperties = new Properties();
	}

	public PropertiesTableModel(Properties pProperties) {
		mProperties = pProperties;
	}
	
	/**
	 * Fires a full data-changed event so an attached table reads the row count and every cell
	 * again.
	 */
	public void setProperties(Properties pProperties) {
		mProperties = pProperties;
		super.fireTableDataChanged();
	}
	
	public Properties getProperties() {
		return mProperties;
	}

	@Override
	public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
		return pColumnIndex == 1;
	}
	
	@Override
    public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
		// The key comes from column 0 of the same row and the value is stored as a string, so an
		// edited Boolean is saved as "true" or "false"; a null value throws.
		mProperties.put(getValueAt(pRowIndex, 0), pValue.toString());
        fireTableCellUpdated(pRowIndex, pColumnIndex);
    }

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return mProperties.size();
	}

	@Override
	public Object getValueAt(int pRowIndex, int pColumnIndex) {
		// The entry set is copied to an array on every call, so row order follows the set's
		// current iteration order.
		@SuppressWarnings("unchecked")
		Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) mProperties
				.entrySet().toArray()[pRowIndex];
		if (pColumnIndex == 0) {
			return entry.getKey();
		}
		Object value = entry.getValue();
		// Case is ignored: "TRUE" becomes Boolean.TRUE, while "valC" comes back unchanged.
		if (value.toString().equalsIgnoreCase("true")
				|| value.toString().equalsIgnoreCase("false")) {
			return Boolean.valueOf(value.toString());
		}
		return value;
	}
	
	@Override
	public String getColumnName(int pColumn) {
		return pColumn == 0 ? "Name" : "Value";
	}
	
	/**
	 * Opens a window with three sample entries.
	 */
	public static void main(String[] pArguments) {
		Properties props = new Properties(); 
		props.put("a", "true");
		props.put("b", "false");
		props.put("c", "valC");
		PropertiesTableModel model = new PropertiesTableModel(props);
		JTable table = new JTable(model);
		JFrame frame = new JFrame("Props...");
		frame.getContentPane().add(new JScrollPane(table));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

}
