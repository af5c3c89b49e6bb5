package com.syvetia.icomp.core.checks;

import com.syvetia.icomp.core.util.Assert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the <code>CheckManager</code> whose checks are created from the <code>checkMap</code> property:
 * a map with keys being the group names and values being lists containing the names of the checks belonging to the
 * group.
 */
public class CheckManagerStub extends AbstractCheckManager {

  // Public
  //--------------------------------------------------------------------------------------------------------------------


  @Override
  protected CheckStub checkAt(int pIndex) {
    // Throws ClassCastException if the check at the index is not a CheckStub. setCheckMap creates
    // only CheckStub instances.
    return (CheckStub) super.checkAt(pIndex);
  }

  public String getCheckName(int pIndex) {
    return checkAt(pIndex).getName();
  }

  public void setCheckName(int pIndex, String pValue) {
    CheckStub ci = checkAt(pIndex);
    // Only a changed name is checked, so setting a check's own name again passes.
    if (!ci.getName().equals(pValue)) {
      // Names must be unique within the manager. Taking a name that is already registered fails
      // the assertion.
      Assert.isNull(getCheck(pValue), "The check '%s' has already been registered.", pValue);
      ci.setName(pValue);
    }
  }

  public String getCheckGroup(int pIndex) {
    return checkAt(pIndex).getGroup();
  }

  public void setCheckGroup(int pIndex, String pValue) {
    checkAt(pIndex).setGroup(pValue);
  }

  public boolean isCheckActive(int pIndex) {
    return checkAt(pIndex).isActive();
  }

  public void setCheckActive(int pIndex, boolean pValue) {
    checkAt(pIndex).setActive(pValue);
  }

  public CheckResult getCheckResult(int pIndex) {
    return checkAt(pIndex).getResult();
  }

  public void setCheckResult(int pIndex, CheckResult pValue) {
    checkAt(pIndex).setResult(pValue);
  }

  /**
   * Sets the checks which shall be supported by the underlying entity. This creates checks and
   * initializes the properties of the check manager.
   *
   * @param pCheckMap The map from group names to the names of the checks of that group.
   */
  public void setCheckMap(Map<String, List<String>> pCheckMap) {
    List<InternalCheck> checks = new ArrayList<InternalCheck>();
    // Each key becomes the group of every name in its list. A group with an empty list adds no
    // checks.
    for (Map.Entry<String, List<String>> cs : pCheckMap.entrySet()) {
      for (String c : cs.getValue()) {
        CheckStub ci = new CheckStub();
        ci.setGroup(cs.getKey());
        ci.setName(c);
        checks.add(ci);
      }
    }
    createCheckList(checks);
  }

  // Protected
  //--------------------------------------------------------------------------------------------------------------------

  protected class CheckStub extends AbstractCheck implements InternalCheck {

    public CheckStub() {
    }

    /**
     * Always false, so a stub never reports a changed result.
     */
    @Override
    public boolean perform(long pTime) {
      return false;
    }

    @Override
    public void reset() {
    }
  }

}
