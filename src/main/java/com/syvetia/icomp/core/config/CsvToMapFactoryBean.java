/*
 * Builds a map for a Spring bean definition by reading each configured CSV resource as UTF-8, with
 * ';' as separator and '"' as quote. The first row of each file gives column names, and every
 * later row becomes a set of variables. A row may be filtered out by a query condition; otherwise
 * it becomes one key and one value by filling the key and value format strings with its variables.
 * Keys and values can then be converted by property editors before they go into one map that is
 * shared across all resources.
 */
package com.syvetia.icomp.core.config;

import au.com.bytecode.opencsv.CSVReader;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Logger;
import com.syvetia.icomp.core.util.Strings;
import com.syvetia.icomp.core.util.query.Query;
import com.syvetia.icomp.core.util.query.QueryAble;
import com.syvetia.icomp.core.util.query.QueryVisitor;

import java.beans.PropertyEditor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

/**
 * This bean transform one or more CSV files into a map.
 * 
 */
public class CsvToMapFactoryBean extends AbstractFactoryBean<Map<Object, Object>> {

	protected static final Logger LOGGER = Logger.getLogger();

	private String mMapName;
	private List<Resource> mCsvResources;
	/**
	 * Its entries are substituted into every cell text as %(name) before the row's own variables
	 * are built; it defaults to an empty map.
	 */
	private Map<String, String> mCsvVariables = new HashMap<String, String>();
	private QueryAble mCondition;
	private String mKeyFormat;
	private PropertyEditor mKeyEditor;
	private String mValueFormat;
	private PropertyEditor mValueEditor;

	public CsvToMapFactoryBean() {
		mCsvResources = new ArrayList<Resource>();
		mMapName = "unknown";
	}

	@Override
	protected Map<Object, Object> createInstance() throws Exception {
		Map<Object, Object> map = new HashMap<Object, Object>();
		
		// Resources are read in list order into the same map, so a key from a later file replaces
		// the same key from an earlier one.
		for (Resource r : mCsvResources) {
			try {
				InputStream is = r.getInputStream();
				try {
					Reader reader = new InputStreamReader(is, "UTF-8");
					appendCsv(map, new CSVReader(reader, ';', '"'));
				} finally {
					// The stream is closed whether appendCsv succeeds or fails.
					is.close();
				}
			}
			catch (Exception e) {
				// Any failure, including one from a property editor or the condition, is wrapped
				// so that the message names both the file and the map.
				throw new IOException("Exception while reading CSV '"+r.getFilename()+"' in map '"+mMapName+"'.", e);
			}
		}
		return map;
	}

	protected void appendCsv(Map<Object, Object> pMap, CSVReader pReader) throws IOException {
		Map<String, Pattern> patterns = new HashMap<String, Pattern>();
	
		// The header row supplies the variable names, trimmed so that format placeholders match
		// them without surrounding blanks.
		String[] names = pReader.readNext();
		for (int i = 0; i < names.length; i++) names[i] = names[i].trim();
		
		// One variable map is reused for all rows; each header column is rewritten per row, so
		// each row must have at least as many cells as the header or values[i] throws.
		Map<String, String> vars = new HashMap<String, String>();
		for (String[] values; (values=pReader.readNext()) != null; ) {
			// Each cell is trimmed and then expanded with the configured CSV variables, e.g. a
			// cell ' %(base)/x ' with variable base=/opt becomes '/opt/x'.
			for (int i = 0; i < names.length; i++) vars.put(names[i], Strings.applyNames(values[i].trim(), "%(", ")", mCsvVariables));
			
			// Rows that fail the condition are skipped before any key or value is built; without a
			// condition every row is kept.
			if (mCondition != null) if (!include(vars, patterns)) continue;
			
			// Column names appear as %(name) placeholders, e.g. key format '%(id)' and value
			// format '%(name)-%(id)' on a row with id=7 and name=foo give key '7' and value
			// 'foo-7'.
			String key   = Strings.applyNames(mKeyFormat, "%(", ")", vars);
			String value = Strings.applyNames(mValueFormat, "%(", ")", vars);
		
			append(pMap, key, value);
		}
	}

	/**
	 * Each query element compares one column either as a full regex match or by exact string
	 * equality. Compiled patterns are cached in pPatterns, which lives for one CSV file, so each
	 * distinct regex is compiled once per file.
	 */
	protected boolean include(final Map<String, String> pVariables, final Map<String, Pattern> pPatterns) {
		return mCondition.visit(new QueryVisitor() {
			@Override
			public boolean evaluate(Query.Element pQueryElement) {
				String value = pVariables.get(pQueryElement.getKey());
				if (pQueryElement.isRegExp()) {
					Pattern pat = pPatterns.get(pQueryElement.getValue());
					if (pat == null) {
						pat = Pattern.compile(pQueryElement.getValue());
						pPatterns.put(pQueryElement.getValue(), pat);
					}
				
					// A column missing from the header yields null, which never matches; matches()
					// requires the whole value to match, not just a part.
					return (value != null) && pat.matcher(value).matches();
				}
				else return pQueryElement.getValue().equals(value);
			}
		});
	}
	
	protected void append(Map<Object, Object> pMap, String pKey, String pValue) {
		Object key   = processObject(pKey,   mKeyEditor);
		Object value = processObject(pValue, mValueEditor);
		
		// A non-null result from put means an earlier row or file produced the same key; the new
		// value wins and only a warning is logged.
		if (pMap.put(key, value) != null) LOGGER.warn("Duplicate key '%s' in map '%s'.", pKey, mMapName);
	}

	/**
	 * Without an editor the text stays a String; with one, setAsText and getValue go through the
	 * editor's own state, so the two calls belong together.
	 */
	protected static Object processObject(String pText, PropertyEditor pEditor) {
		if (pEditor == null) return pText;
		
		pEditor.setAsText(pText);
		return pEditor.getValue();
	}


	@Override
	public Class<?> getObjectType() {
		return Map.class;
	}

	public void setMapName(String pMapName) {
		Assert.notNull(pMapName, "The name of the map may not be null.");
		mMapName = pMapName;
	}
	
	public void setCsvResources(List<Resource> pResources) {
		Assert.notNull(pResources, "The resources may not be null.");
		mCsvResources = pResources;
	}

	public void setCsvResource(Resource pResource) {
		Assert.notNull(pResource, "The resource may not be null.");
		// Replaces any earlier list with a modifiable list holding just this resource.
		mCsvResources = new ArrayList<Resource>(Arrays.asList(pResource));
	}

	public void setCsvVariables(Map<String, String> pVariables) {
		Assert.notNull(pVariables, "The variables may not be null.");
		mCsvVariables = pVariables;
	}

	public void setCondition(String pCondition) {
		// A null or empty condition turns filtering off; any other condition is parsed once here
		// rather than for every row.
		mCondition = (pCondition == null) || "".equals(pCondition) ? null : Query.parseQuery(pCondition);
	}

	public void setKeyFormat(String pKeyFormat) {
		Assert.notNull(pKeyFormat, "The format string may not be null.");
		mKeyFormat = pKeyFormat;
	}

	public void setKeyEditor(PropertyEditor pKeyEditor) {
		mKeyEditor = pKeyEditor;
	}

	public void setValueFormat(String pValueFormat) {
		Assert.notNull(pValueFormat, "The format string may not be null.");
		mValueFormat = pValueFormat;
	}

	public void setValueEditor(PropertyEditor pValueEditor) {
		mValueEditor = pValueEditor;
	}

}
