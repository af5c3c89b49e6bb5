/*
 * Manages a fixed list of checks and runs them once per time slice, after a chosen set of
 * components has reported that its acquisition is over. createCheckList must run before
 * componentInitialized. It builds the name lookup and a 1-based index per check instance, and
 * initialization then subscribes the manager to every check. Changes to a check's name, group,
 * active flag and result are passed on as indexed manager properties, where index 0 is a
 * placeholder. Late, foreign or missing acquisitions are reported to the exception handler and set
 * the manager status to ERROR.
 */
package com.syvetia.icomp.core.checks;

import com.syvetia.icomp.core.component.AbstractComponent;
import com.syvetia.icomp.core.component.ComponentInterfaceHelper;
import com.syvetia.icomp.core.component.ComponentMethod;
import com.syvetia.icomp.core.component.ComponentProperty;
import com.syvetia.icomp.core.component.ComponentPropertyGetter;
import com.syvetia.icomp.core.component.PropertyInterface;
import com.syvetia.icomp.core.component.ProxyPropertyChange;
import com.syvetia.icomp.core.event.TimeEvent;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("com.syvetia.bugfinder.catch.log.level")
public abstract class AbstractCheckManager extends AbstractComponent implements CheckManager {
	public static final String CHECK_NAME_PROPERTY = "checkName";
	public static final String CHECK_GROUP_PROPERTY = "checkGroup";
	public static final String CHECK_ACTIVE_PROPERTY = "checkActive";
	public static final String CHECK_RESULT_PROPERTY = "checkResult";

	protected AbstractCheckManager() {
	}

	/**
	 * Initializes the underlying list of checks to manage.
	 *
	 * @param pChecks the checks.
	 * @throws IllegalArgumentException if two checks have the same name or if
	 *             the same instance is passed twice.
	 */
	protected void createCheckList(final List<? extends InternalCheck> pChecks) {
		// Before initialization a repeated call simply rebuilds every lookup. After initialization
		// it is rejected, because the checks already have this manager as their listener.
		Assert.isTrue(!mInitialized, "The check manager is already initialized.");
		// Copies the list, so later changes to the caller's list do not change the managed checks.
		mChecks = new ArrayList<InternalCheck>(pChecks);
		mCheckNames = new ArrayList<String>(mChecks.size());
		mChecksByName = new HashMap<String, InternalCheck>();
		mCheckIndexes = new IdentityHashMap<InternalCheck, Integer>();

		for (int i = 0, c = mChecks.size(); i < c; ++i) {
			InternalCheck check = mChecks.get(i);
			mCheckNames.add(check.getName());
			// Map.put returns the previous value for the key, so a non-null result means a second
			// check with the same name.
			Assert.isNull(mChecksByName.put(check.getName(), check), "The check name '%s' is defined two times.", check.getName());
			// The identity map compares references, so two distinct but equal check objects are
			// both accepted. Indexes are stored as i + 1, which makes the first check index 1.
			Assert.isNull(mCheckIndexes.put(check, i + 1), "The check instance '%s' is defined two times.", check);
		}
	}

	@Override
	protected void componentInitialized() {
		// Subscribes the manager to every check, so changes to their properties reach the onCheck
		// handlers below.
		for (Check c : mChecks)
			c.addPropertyChangeListener(this);
		mInitialized = true;

		super.componentInitialized();
	}

	@Override
	protected void processPublish() {
		// The check count is only published when the component interface defines that property.
		PropertyInterface pi = getComponentInterface().getProperty(CHECK_NUMBER_PROPERTY);
		if (pi != null) {
			Set<Property<?>> props = new TreeSet<Property<?>>();
			props.add(ComponentInterfaceHelper.createProperty(pi, getCheckNumber()));
			sendValues(props);
		}
		super.processPublish();
	}

	@Override
	protected void processTime(final TimeEvent pTimeSlice) {
		// No checks set
		if (mWaitForAcquisitions == null) {
			// Ignore, no checks are set
			return;
		}

		// A new slice arriving while components are still pending is reported, but processing
		// still switches to the new slice. With a wait set {A, B} where only A reported, the error
		// names [B] and the set becomes {A, B} again.
		if (mCurrentTimeSlice != null && !mRemainingAcquisitions.isEmpty()) {
			getExceptionHandler().handle(this,
					"The checks have not been performed before a new time-event arrived. "
					+ "Remaining components to finish their acquisition: %s.", null, mRemainingAcquisitions);
			setManagerStatus(CheckResult.ERROR);
		}

		// The first slice after setWaitForAcquisitions finds the current slice null, so the full
		// remaining set that method created is not reported as an error.
		mCurrentTimeSlice = pTimeSlice;

		// Adds to the set rather than replacing it, so names left over from the previous slice
		// stay pending.
		mRemainingAcquisitions.addAll(mWaitForAcquisitions);

		// If no components at all shall finish their acquisition before starting the checks,
		// the checks have to be started from here.
		if (mRemainingAcquisitions.isEmpty()) {
			// With an empty wait set, the checks run directly on every time event.
			processAcquisition(pTimeSlice);
		}
	}

	@Override
	protected void processAcquisitionOver(final TimeEvent pTimeSlice, final String pOrigin) {
		// No checks set
		if (mWaitForAcquisitions == null) {
			// Ignore, no checks are set
			return;
		}

		// An empty pending set means the checks for this slice have already run, so a further
		// report is late.
		if (mRemainingAcquisitions.isEmpty()) {
			getExceptionHandler().handle(this, "The component '%s' has finished its acquisition after the checks have been performed.", null, pOrigin);
			setManagerStatus(CheckResult.ERROR);
			return;
		}

		// Relies on TimeEvent.equals. A report for another slice is rejected without removing its
		// origin.
		if (!pTimeSlice.equals(mCurrentTimeSlice)) {
			getExceptionHandler().handle(this, "The received acquisition of component '%s' does not belong to the same time slice as the current acquisition.", null, pOrigin);
			setManagerStatus(CheckResult.ERROR);
			return;
		}

		// Removing a name that is not pending changes nothing, so unknown components never trigger
		// the checks.
		mRemainingAcquisitions.remove(pOrigin);
		if (mRemainingAcquisitions.isEmpty()) {
			processAcquisition(pTimeSlice);
		}
	}

	@Override
	protected void processAcquisition(final TimeEvent pTimeSlice) {
		long t = pTimeSlice.getTimeStamp().getTime();
		getLogger().debug("Performing checks for time '%s'.", t);
		// The finally block unlocks the properties even if a check throws partway through the
		// list.
		lockProperties();
		try {
			// Checks run in list order, each receiving the same timestamp value.
			for (InternalCheck c : mChecks)
				c.perform(t);
		} finally {
			unlockProperties();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@ComponentPropertyGetter
	public CheckResult getManagerStatus() {
		return mManagerStatus;
	}

	/**
	 * Sets the global result of the manager.
	 *
	 * @param pResult the result
	 */
	public void setManagerStatus(final CheckResult pResult) {
		CheckResult old = mManagerStatus;
		mManagerStatus = pResult;
		firePropertyChange(MANAGER_STATUS_PROPERTY, old, mManagerStatus);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public Check getCheck(final String pCheckName) {
		return mChecksByName.get(pCheckName);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public List<Check> getChecks() {
		// Returns a read-only view, so callers see later renames but cannot add or remove checks.
		return Collections.unmodifiableList(mChecks);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public List<Check> getChecks(final String pCheckGroup) {
		List<Check> checks = new ArrayList<Check>();
		for (InternalCheck check : mChecks) {
			// Compares by equals on the argument, so a null group throws NullPointerException.
			if (pCheckGroup.equals(check.getGroup())) {
				checks.add(check);
			}
		}
		return checks;
	}

	/**
	 * Returns the index (starting at 1) of the check with the given name, or -1 if there is none.
	 */
	public int indexOfCheck(final String pName) {
		// An unknown name gives a null key, which the identity map also answers with null, so the
		// result is -1.
		Integer i = mCheckIndexes.get(mChecksByName.get(pName));
		return i == null ? -1 : i;
	}

	/**
	 * Looks up the checks with the given names.
	 *
	 * @param pNames the names of the checks
	 * @return the corresponding checks
	 */
	private Check[] toChecks(Object[] pNames) {
		Check[] checks = new Check[pNames.length];
		for (int i = 0; i < pNames.length; i++) {
			// Elements are used directly as keys, so anything that is not a registered name string
			// fails the assertion.
			checks[i] = mChecksByName.get(pNames[i]);
			Assert.notNull(checks[i], "The check '%s' does not exist.", pNames[i]);
		}
		return checks;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@ComponentMethod
	public void reset() {
		getLogger().info("Resetting check manager.");
		setManagerStatus(CheckResult.OK);
	}

	/**
	 * Activates the checks with the given names in the given group.
	 */
	@ComponentMethod
	private void activateChecks(final String pCheckGroup, final Object[] pChecks) {
		activateChecks(pCheckGroup, toChecks(pChecks));
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void activateChecks(final String pCheckGroup, final Check... pChecks) {
		List<String> names = new ArrayList<String>();
		for (Check c : pChecks) {
			// Every listed check must belong to the group, or the assertion fails before anything
			// changes.
			Assert.isTrue(pCheckGroup.equals(c.getGroup()), "The check is not owned by the given group.");

			names.add(c.getName());
		}

		getLogger().info("Activating checks %s for group '%s'.", names, pCheckGroup);

		Set<Check> active = new HashSet<Check>(Arrays.asList(pChecks));

		lockProperties();
		try {
			// Checks of the group that are not listed are deactivated. For group G with checks a,
			// b and c, activating just a leaves b and c inactive.
			for (Check c : getChecks(pCheckGroup))
				((InternalCheck) c).setActive(active.contains(c));
		} finally {
			unlockProperties();
		}
	}

	/**
	 * Resets the checks with the given names.
	 */
	@ComponentMethod
	private void resetChecks(final Object[] pChecks) {
		resetChecks(toChecks(pChecks));
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public void resetChecks(final Check... pChecks) {
		Set<Check> cs = new HashSet<Check>(Arrays.asList(pChecks));
		lockProperties();
		try {
			for (InternalCheck c : mChecks) {
				if (cs.contains(c)) {
					// Active checks are skipped with a warning, so a check must be deactivated
					// before it can be reset.
					if (c.isActive()) {
						getLogger().warn("Not resetting check '%s' because it is active.", c.getName());
						continue;
					}

					getLogger().info("Resetting check '%s'.", c.getName());
					c.reset();
				}
			}
		} finally {
			unlockProperties();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@ComponentPropertyGetter(definition = "CheckManager.CheckNumber")
	public int getCheckNumber() {
		return mChecks.size();
	}

	/**
	 * Returns the check at the given index (indices start at 1).
	 */
	protected InternalCheck checkAt(int pIndex) {
		// Indexes are 1-based, so checkAt(0) throws IndexOutOfBoundsException.
		return mChecks.get(pIndex - 1);
	}

	/**
	 * Returns an array with all check names.
	 */
	@ComponentPropertyGetter(definition = "CheckManager.CheckName")
	protected String[] getCheckName() {
		// The array has one extra slot, so array index i holds check i. Two checks a and b give
		// ["", a, b].
		String[] names = new String[mChecks.size() + 1];
		names[0] = "";
		for (int i = 0; i < mChecks.size(); ++i)
			names[i + 1] = mChecks.get(i).getName();
		return names;
	}

	@ProxyPropertyChange(Check.NAME_PROPERTY)
	private void onCheckName(InternalCheck pCheck, String pValue) {
		Integer index = mCheckIndexes.get(pCheck);
		if (index != null) {
			// By the time the event arrives the check may already report the new name, so the
			// previous name is taken from mCheckNames.
			String name = mCheckNames.get(index - 1);
			if (!name.equals(pValue)) {
				// A rename onto a name already in use fails here, before the name map is touched.
				Assert.isNull(mChecksByName.get(pValue), "The check '%s' has already been registered.", pValue);
				mChecksByName.remove(name);
				mChecksByName.put(pValue, pCheck);
			}
			mCheckNames.set(index - 1, pValue);

			// Publishes only the changed element at the check's 1-based index.
			changeProperty(CHECK_NAME_PROPERTY, pValue, index);
		}
	}

	/**
	 * Returns an array with all check groups.
	 */
	@ComponentPropertyGetter(definition = "CheckManager.CheckGroup")
	protected String[] getCheckGroup() {
		String[] groups = new String[mChecks.size() + 1];
		groups[0] = "";
		for (int i = 0; i < mChecks.size(); ++i)
			groups[i + 1] = mChecks.get(i).getGroup();
		return groups;
	}

	@ProxyPropertyChange(Check.GROUP_PROPERTY)
	private void onCheckGroup(InternalCheck pCheck, String pValue) {
		Integer index = mCheckIndexes.get(pCheck);
		if (index != null)
			changeProperty(CHECK_GROUP_PROPERTY, pValue, index);
	}

	/**
	 * Returns an array with all check active flags.
	 */
	@ComponentPropertyGetter(definition = "CheckManager.CheckActive")
	protected boolean[] getCheckActive() {
		boolean[] active = new boolean[mChecks.size() + 1];
		active[0] = false;
		for (int i = 0; i < mChecks.size(); ++i)
			active[i + 1] = mChecks.get(i).isActive();
		return active;
	}

	@ProxyPropertyChange(Check.ACTIVE_PROPERTY)
	private void onCheckActive(InternalCheck pCheck, boolean pValue) {
		Integer index = mCheckIndexes.get(pCheck);
		if (index != null)
			changeProperty(CHECK_ACTIVE_PROPERTY, pValue, index);
	}

	/**
	 * Returns an array with all check results.
	 */
	@ComponentPropertyGetter(definition = "CheckManager.CheckResult")
	protected CheckResult[] getCheckResult() {
		CheckResult[] results = new CheckResult[mChecks.size() + 1];
		results[0] = CheckResult.OK;
		for (int i = 0; i < mChecks.size(); ++i)
			results[i + 1] = mChecks.get(i).getResult();
		return results;
	}

	@ProxyPropertyChange(Check.RESULT_PROPERTY)
	private void onCheckResult(InternalCheck pCheck, CheckResult pValue) {
		Integer index = mCheckIndexes.get(pCheck);
		if (index != null)
			changeProperty(CHECK_RESULT_PROPERTY, pValue, index);
	}

	@Override
	public void setWaitForAcquisitions(final Set<String> pComponents) {
		// Clearing the current slice means the next time event does not report the freshly filled
		// pending set as unfinished work.
		mCurrentTimeSlice = null;
		mWaitForAcquisitions = pComponents;
		// A null set disables both time handlers. Otherwise the pending set starts as a copy, so
		// it can be changed without touching the caller's set.
		mRemainingAcquisitions = mWaitForAcquisitions == null ? null : new HashSet<String>(mWaitForAcquisitions);
	}

	/**  Stores the global result of the checks. */
	@ComponentProperty(definition = "CheckManager.GlobalResult")
	private CheckResult mManagerStatus = CheckResult.OK;

	/**
	 * Empty defaults let the getters and lookups answer with zero or null before createCheckList
	 * runs.
	 */
	private List<InternalCheck> mChecks = Collections.emptyList();
	private List<String> mCheckNames = Collections.emptyList();
	private Map<String, InternalCheck>  mChecksByName = Collections.emptyMap();
	private Map<InternalCheck, Integer> mCheckIndexes = Collections.emptyMap();

	private Set<String> mWaitForAcquisitions;
	private Set<String> mRemainingAcquisitions;
	private TimeEvent mCurrentTimeSlice;

	/**
	 * Only guards against createCheckList being called after initialization.
	 */
	private boolean mInitialized;
}
