/*
 * Mirrors a check manager: the annotated indexed property setters fill a local list of checks,
 * while reset and activation calls are forwarded as proxy requests that carry check names. The
 * list keeps a placeholder check at index 0, so a manager with n checks holds n+1 entries, and the
 * public lookups skip that entry. Indexed access past the end of the list grows the list first.
 */
package com.syvetia.icomp.core.checks;

import com.syvetia.icomp.core.component.AbstractProxy;
import com.syvetia.icomp.core.component.ComponentProperty;
import com.syvetia.icomp.core.component.ComponentPropertyGetter;
import com.syvetia.icomp.core.component.ComponentPropertySetter;
import com.syvetia.icomp.core.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Proxy for a check manager with some support for check list handling. Normally you just set the
 * <code>checkNumber</code> property to the desired value to set the number of supported checks. If there are more
 * checks, the list is shortened. If there are less checks, new checks are added. The default number of checks is
 * <code>0</code>, meaning that there are no checks.
 */
public class CheckManagerProxy extends AbstractProxy implements CheckManager {

  // Public
  //--------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a new check manager.
   */
  public CheckManagerProxy() {
    // This is the placeholder at index 0, so a fresh proxy reports a check number of 0.
    mChecks.add(new CheckImpl());
  }

  @Override
  public CheckResult getManagerStatus() {
    return mManagerStatus;
  }

  @Override
  public Check getCheck(String pCheckName) {
    // The placeholder is excluded by identity, even if it carries the requested name. The first
    // later match wins.
    AbstractCheck zero = mChecks.get(0);
    for (AbstractCheck cp : mChecks) {
      if (pCheckName.equals(cp.getName()) && (cp != zero)) {
        return cp;
      }
    }
    return null;
  }

  @Override
  public List<Check> getChecks() {
    // The view covers indices 1 to the end, which hides the placeholder.
    return Collections.<Check>unmodifiableList(mChecks.subList(1, mChecks.size()));
  }

  @Override
  public List<Check> getChecks(String pCheckGroup) {
    List<Check> checks = new ArrayList<Check>();
    AbstractCheck zero = mChecks.get(0);
    for (AbstractCheck cp : mChecks) {
      if (pCheckGroup.equals(cp.getGroup()) && (cp != zero)) {
        checks.add(cp);
      }
    }
    return checks;
  }

  @Override
  public void reset() {
    proxyRequest("reset");
  }

  @Override
  public void activateChecks(String pCheckGroup, Check... pChecks) {
    // The TreeSet drops duplicate names and sends them sorted. A check from another group fails
    // the assertion before anything is sent.
    Set<String> active = new TreeSet<String>();
    for (Check c : pChecks) {
      Assert.isTrue(pCheckGroup.equals(c.getGroup()), "The check is not owned by the given group.");
      active.add(c.getName());
    }
    proxyRequest("activateChecks", pCheckGroup, active.toArray(new Object[active.size()]));
  }

  @Override
  public void resetChecks(Check... pChecks) {
    Set<String> names = new TreeSet<String>();
    for (Check c : pChecks) {
      names.add(c.getName());
    }
    // Nothing is sent when no checks are given. The cast keeps the name array as one request
    // argument instead of letting it be spread as the argument list.
    if (!names.isEmpty()) {
      proxyRequest("resetChecks", (Object) names.toArray(new Object[names.size()]));
    }
  }

  @Override
  @ComponentPropertyGetter(definition = "CheckManager.CheckNumber")
  public int getCheckNumber() {
    // One is subtracted for the placeholder entry.
    return mChecks.size() - 1;
  }

  @ComponentPropertySetter
  protected void setCheckNumber(int pCheckNumber) {
    // The list is grown or shrunk to exactly pCheckNumber+1 entries. For example, with 4 entries
    // (3 checks), setCheckNumber(1) removes the last two entries, leaves the placeholder plus one
    // check, and fires a change from 3 to 1.
    int oldNumber = mChecks.size() - 1;

    while (mChecks.size() <= pCheckNumber) {
      mChecks.add(new CheckImpl());
    }
    while (mChecks.size() > pCheckNumber + 1) {
      mChecks.remove(mChecks.size() - 1);
    }

    firePropertyChange(CHECK_NUMBER_PROPERTY, oldNumber, pCheckNumber);
  }

  private AbstractCheck checkAt(int pIndex) {
    // An index past the end grows the list up to that index. For example, with 4 entries and index
    // 5, setCheckNumber(5) gives 6 entries, so get(5) succeeds and a check number change is fired.
    if (mChecks.size() <= pIndex) {
      setCheckNumber(pIndex);
    }
    return mChecks.get(pIndex);
  }

  @ComponentPropertyGetter(definition = "CheckManager.CheckName")
  protected String[] getCheckName() {
    // The arrays include the placeholder at index 0, so array positions match the indices used by
    // the indexed setters.
    String[] names = new String[mChecks.size()];
    for (int i = 0; i < mChecks.size(); i++) {
      names[i] = mChecks.get(i).getName();
    }
    return names;
  }

  protected String getCheckName(int pIndex) {
    return checkAt(pIndex).getName();
  }

  @ComponentPropertySetter
  protected void setCheckName(int pIndex, String pValue) {
    checkAt(pIndex).setName(pValue);
  }

  @ComponentPropertyGetter(definition = "CheckManager.CheckGroup")
  protected String[] getCheckGroup() {
    String[] groups = new String[mChecks.size()];
    for (int i = 0; i < mChecks.size(); i++) {
      groups[i] = mChecks.get(i).getGroup();
    }
    return groups;
  }

  protected String getCheckGroup(int pIndex) {
    return checkAt(pIndex).getGroup();
  }

  @ComponentPropertySetter
  protected void setCheckGroup(int pIndex, String pValue) {
    checkAt(pIndex).setGroup(pValue);
  }

  @ComponentPropertyGetter(definition = "CheckManager.CheckActive")
  protected boolean[] getCheckActive() {
    boolean[] active = new boolean[mChecks.size()];
    for (int i = 0; i < mChecks.size(); i++) {
      active[i] = mChecks.get(i).isActive();
    }
    return active;
  }

  protected boolean isCheckActive(int pIndex) {
    return checkAt(pIndex).isActive();
  }

  @ComponentPropertySetter
  protected void setCheckActive(int pIndex, boolean pValue) {
    checkAt(pIndex).setActive(pValue);
  }

  @ComponentPropertyGetter(definition = "CheckManager.CheckResult")
  protected CheckResult[] getCheckResult() {
    CheckResult[] results = new CheckResult[mChecks.size()];
    for (int i = 0; i < mChecks.size(); i++) {
      results[i] = mChecks.get(i).getResult();
    }
    return results;
  }

  protected CheckResult getCheckResult(int pIndex) {
    return checkAt(pIndex).getResult();
  }

  @ComponentPropertySetter
  protected void setCheckResult(int pIndex, CheckResult pValue) {
    checkAt(pIndex).setResult(pValue);
  }

  // Private
  //--------------------------------------------------------------------------------------------------------------------

  @ComponentProperty(definition = "CheckManager.GlobalResult")
  private CheckResult mManagerStatus = CheckResult.OK;
  /**
   * Entry 0 is the placeholder; the real checks occupy indices 1 to getCheckNumber().
   */
  private List<AbstractCheck> mChecks = new ArrayList<AbstractCheck>();

}
