/*
 * Point-to-point event with only an origin and a target and no payload. Both constructors forward
 * to the point-to-point base class. Unlike its siblings, getType here is not final.
 */
package com.syvetia.icomp.core.event;

public class DefaultPublishPropertiesEvent extends AbstractPointToPointEvent implements
        PublishPropertiesEvent {
    public DefaultPublishPropertiesEvent(String pOrigin, String pTarget) {
        super(pOrigin, pTarget);
    }

    public DefaultPublishPropertiesEvent(String pContainer, long pSequenceNumber, long pTimeStamp, String pOrigin,
                                         String pTarget) {
        super(pContainer, pSequenceNumber, pTimeStamp, pOrigin, pTarget);
    }

    @Override
    public String getType() {
        return EVENT_TYPE;
    }
}
