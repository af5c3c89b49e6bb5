/*
 * Deprecated event with a mnemonic, a level, and a description built from a format string and
 * parameters. The parameters go through DefaultRequestEvent.checkParameters. The description is
 * formatted on the first getDescription call and cached in the only non-final field.
 */
package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;
import com.syvetia.icomp.core.util.Objects;

@Deprecated
public class DefaultSystemEvent extends AbstractEvent implements SystemEvent {
    private final String mMnemonic;
    private final Level mLevel;
    private final Object[] mParameters;
    private final String mDescriptionFormat;
    /**
     * Null until the first format; the constructor sets it already when there are no parameters.
     */
    private String mDescription;

    public DefaultSystemEvent(String pOrigin, String pMnemonic, Level pLevel, String pDescriptionFormat, Object... pParameters) {
        this(DEFAULT_CONTAINER, 0L, System.currentTimeMillis(), pOrigin, pMnemonic, pLevel, pDescriptionFormat,
                pParameters);
    }

    public DefaultSystemEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                              String pMnemonic, Level pLevel, String pDescriptionFormat, Object... pParameters) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin);
        Assert.notNull(pMnemonic, "The mnemonic of the system event may not be null.");
        Assert.notNull(pLevel, "The level of the system event may not be null.");
        Assert.notNull(pDescriptionFormat, "The description of the system event may not be null.");
        Assert.notNull(pParameters, "The parameters of the system event may not be null.");

        mMnemonic = pMnemonic;
        mLevel = pLevel;
        mDescriptionFormat = pDescriptionFormat;
        mParameters = DefaultRequestEvent.checkParameters(pParameters);
        // With no parameters the format is used word for word and never reaches String.format, so
        // a text like "50%" is kept instead of raising a format exception.
        if (mParameters.length == 0) {
            mDescription = mDescriptionFormat;
        }
    }

    @Override
    public final String getMnemonic() {
        return mMnemonic;
    }

    @Override
    public final Level getLevel() {
        return mLevel;
    }

    @Override
    public final String getDescription() {
        // Formats only while the cache is empty; e.g. format "Disk %s at %d%%" with parameters
        // {"C", 90} gives "Disk C at 90%". The check is not synchronized, so two threads may both
        // format, with the same result.
        if (mDescription == null) {
            mDescription = String.format(mDescriptionFormat, mParameters);
        }
        return mDescription;
    }

    @Override
    public final String getType() {
        return EVENT_TYPE;
    }

    @Override
    public final Object[] getParameters() {
        return mParameters.clone();
    }

    @Override
    protected void toString(StringBuilder pString) {
        super.toString(pString);
        pString.append(",mnemonic=").append(getMnemonic());
        pString.append(",level=").append(getLevel());
        // Prints the raw parameters but neither the description nor its format.
        pString.append(",parameters=").append(Objects.toString(mParameters));
    }

}
