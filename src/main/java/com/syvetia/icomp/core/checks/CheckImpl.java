/*
 * Instantiable check holding only AbstractCheck's name, group, active flag and result.
 */
package com.syvetia.icomp.core.checks;

@SuppressWarnings("com.syvetia.bugfinder.catch.log.level")
public class CheckImpl extends AbstractCheck {
}
