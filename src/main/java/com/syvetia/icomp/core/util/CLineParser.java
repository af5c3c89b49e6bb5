/*
 * Parses command-line arguments from a working copy of the list that the queries share. Option
 * queries scan in order, stop at "--", and with pRemove delete what they matched, so later queries
 * see only what is left; reset restores the full list. Switches take the forms "--name",
 * "--no-name" and "-x", and values take "--name=value" or "-xvalue". Positional arguments are
 * entries without a leading "-" before "--", plus every entry after it.
 */
package com.syvetia.icomp.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CLineParser {
	/**
	 * A fresh ArrayList is needed because removal through the iterator is unsupported on the
	 * fixed-size Arrays.asList view.
	 */
	private List<String> mList;
	private final String[] mArguments;
	
	public CLineParser(String...pArguments) {
		Assert.notNull(pArguments, "The arguments may not be null.");
		mArguments = pArguments;
		reset();
	}
	
	public void reset() {
		mList = new ArrayList<String>(Arrays.asList(mArguments));
	}
	
	public boolean hasMoreArguments() {
		// A lone remaining "--" does not count as a further argument.
		return !mList.isEmpty() && (mList.size() > 1 || !"--".equals(mList.get(0)));
	}
	
	private void remove(Iterator<String> pIterator, boolean pRemove) {
		if (pRemove)
			pIterator.remove();
	}

	public CLineParser getArgumentsWithPrefix(String pPrefix,
		boolean pRemove)
	{
		// For prefix "db", "--db-host=x" becomes "host=x" in the returned parser, which can then
		// be queried with getArguments("host", ...).
		String prefix = "--" + pPrefix + "-";
		List<String> args = new ArrayList<String>();
		Iterator<String> iterator = mList.iterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			if ("--".equals(arg))
				break;
			if (arg.startsWith(prefix)) {
				args.add(arg.substring(prefix.length()));
				remove(iterator, pRemove);
			}
		}
		return new CLineParser(args.toArray(
			new String[args.size()]));
	}
	
	public boolean getSwitchArgument(String pLongName, char pShortName, boolean pRemove,
		boolean pDefault)
	{
		String trueVal = "--" + pLongName;
		String falseVal = "--no-" + pLongName;
		boolean value = pDefault;
		Iterator<String> iterator = mList.iterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			if ("--".equals(arg))
				break;
			if (trueVal.equals(arg)) {
				value = true;
				remove(iterator, pRemove);
			} else if (falseVal.equals(arg)) {
				value = false;
				remove(iterator, pRemove);
			} else if (arg.length() == 2 && arg.charAt(0) == '-' && arg.charAt(1) == pShortName) {
				// The short form flips the default instead of setting true, so "-v" with pDefault
				// true gives false; when several forms appear, the last one wins.
				value = !pDefault;
				remove(iterator, pRemove);
			}
		}
		return value;
	}
	
	public List<String> getArguments(String pLongName, char pShortName, boolean pRemove)
	{
		String longVal = "--" + pLongName + "=";
		// The long form is tested first; the short form takes the rest of the entry, so "-p8080"
		// gives "8080".
		String shortVal = "-" + pShortName;
		List<String> values = new ArrayList<String>();
		Iterator<String> iterator = mList.iterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			if ("--".equals(arg))
				break;
			if (arg.startsWith(longVal)) {
				values.add(arg.substring(longVal.length()));
				remove(iterator, pRemove);
			} else if (arg.startsWith(shortVal)) {
				values.add(arg.substring(shortVal.length()));
				remove(iterator, pRemove);				
			}
		}
		return values;
	}
	
	public String getArgument(String pLongName, char pShortName, boolean pRemove, String pDefault)
	{
		List<String> values = getArguments(pLongName, pShortName, pRemove);
		// Last occurrence wins: "--n=1 --n=2" gives "2".
		return values.isEmpty() ? pDefault : values.get(values.size()-1);
	}
	
	public int getArgument(String pLongName, char pShortName, boolean pRemove, int pDefault) {
		try {
			String value = getArgument(pLongName, pShortName, pRemove, (String) null);
			// A missing or unparsable value gives the default, though the entry is still removed
			// when pRemove is set.
			return value == null ? pDefault : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return pDefault;
		}
	}
	
	public double getArgument(String pLongName, char pShortName, boolean pRemove, double pDefault) {
		try {
			String value = getArgument(pLongName, pShortName, pRemove, (String) null);
			return value == null ? pDefault : Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return pDefault;
		}
	}
	
	public List<String> getRemainingArguments(boolean pRemove)
	{
		List<String> values = new ArrayList<String>();
		Iterator<String> iterator = mList.iterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			if ("--".equals(arg))
				break;
			// Returns option-like entries that earlier queries left behind, such as unknown
			// options after the known ones were removed.
			if (arg.startsWith("-")) {
				values.add(arg);
				remove(iterator, pRemove);
			}
		}
		return values;		
	}
	
	public int getArgumentCount() {
		int count = 0;
		// After "--", entries starting with "-" count too; "--" itself is never counted.
		boolean allValid = false;
		Iterator<String> iterator = mList.iterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			if ("--".equals(arg)) {
				allValid = true;
				continue;
			}
			if (!allValid && arg.startsWith("-"))
				continue;
			count++;
		}
		return count;
	}
	
	public List<String> getArguments(boolean pRemove) {
		List<String> data = new ArrayList<String>();
		boolean allValid = false;
		Iterator<String> iterator = mList.iterator();
		while (iterator.hasNext()) {
			String arg = iterator.next();
			if ("--".equals(arg)) {
				allValid = true;
				continue;
			}
			if (!allValid && arg.startsWith("-"))
				continue;
			data.add(arg);
			// Only positional entries are removed; "--" and the options stay in the list.
			remove(iterator, pRemove);
		}
		return data;
	}
	
	public String getArgument(boolean pRemove) {
		List<String> data = getArguments(pRemove);
		// Returns the last positional argument, or null if there is none.
		return data.isEmpty() ? null : data.get(data.size()-1);
	}
}
