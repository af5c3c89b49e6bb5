package com.syvetia.icomp.core.container;

import com.syvetia.icomp.core.event.Event;
import com.syvetia.icomp.core.event.EventReceiver;
import com.syvetia.icomp.core.event.PropertiesChangedEvent;
import com.syvetia.icomp.core.event.PropertiesValueEvent;
import com.syvetia.icomp.core.property.Property;
import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.property.PropertySetHolder;
import com.syvetia.icomp.core.util.Assert;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

/**
 * Local mirror of a remote container's state and alive time. It is updated only by property events
 * whose origin equals the configured container name.
 */
public class ContainerProxy implements Container, EventReceiver {

    // Private Members
    // --------------------------------------------------------------------------------------------
    
    /**
     * The property support for notifications.
     */
    private final PropertyChangeSupport mSupport = new PropertyChangeSupport(this);
    
    /**
     * The name of the remote container.
     */
    private String mContainerName;
    
    /**
     * The state of the remote container.
     */
    private State mState;
    
    /**
     * The alive time of the remote container.
     */
    private Date mAliveTime;
    
    /**
     * The property definition for the <code>state</code> property.
     */
    private PropertyDefinition mDefState;

    /**
     * The property definition for the <code>alive-time</code> property.
     */
    private PropertyDefinition mDefAliveTime;

    // Constructors
    // --------------------------------------------------------------------------------------------

    /**
     * Default empty constructor.
     */
    public ContainerProxy() {
        // Until the first matching event arrives, the proxy reports IDLE and an alive time of 0 ms
        // since the epoch.
        mContainerName = "";
        mState = State.IDLE;
        mAliveTime = new Date(0);
    }

    // Public Methods
    // --------------------------------------------------------------------------------------------

    /**
     * Get the name of the remote container. This is the name of the container for which this 
     * container proxy is monitoring the state and alive time.
     * @return The name of the remote container.
     */
    @Override
    public String getInstanceName() {
        return mContainerName;
    }
    
    /**
     * Get the state of the remote container.
     * @return The remote container state.
     */
    @Override
    public State getState() {
        return mState;
    }
    
    /**
     * Get the alive time of the remote container.
     * @return The remote container alive time.
     */
    @Override
    public Date getAliveTime() {
        return mAliveTime;
    }

    /**
     * This container proxy is an event receiver, and receives any property values from the remote 
     * container that it is monitoring.
     * @param pEvent The event being received. This class only takes into account 
     *               <code>PropertiesChangedEvent</code> and <code>PropertiesValueEvent</code>.
     */
    @Override
    public void receive(Event pEvent) {
        // The origin must equal the container name; ContainerImpl publishes with its instance name
        // as origin.
        if ((pEvent instanceof PropertiesChangedEvent
                || pEvent instanceof PropertiesValueEvent)
                && mContainerName != null && mContainerName.equals(pEvent.getOrigin())) {
            State newState = null;
            Date newAliveTime = null;
            
            // Both accepted event types are handled as PropertySetHolder.
            PropertySetHolder holder = (PropertySetHolder) pEvent;
            for (Property<?> p : holder.getProperties()) {
                // Update the state
                if (p.getPropertyDefinition() == mDefState) {
                    // valueOf throws IllegalArgumentException for a name outside State. Nothing
                    // from that event is then applied, including its alive time.
                    newState = State.valueOf(p.getString());
                }
                // Update the alive time
                if (p.getPropertyDefinition() == mDefAliveTime) {
                    newAliveTime = p.getDate();
                }
            }

            // Fire the property change event
            if (newState != null) {
                // Same old/new trick as ContainerImpl; no change is fired when the state is
                // unchanged.
                mSupport.firePropertyChange(STATE_PROPERTY, mState, mState = newState);
            }
            // Fire the property change event
            if (newAliveTime != null) {
                // Dates compare by time, so a repeated alive time fires no change.
                mSupport.firePropertyChange(ALIVE_TIME_PROPERTY, mAliveTime, mAliveTime = newAliveTime);
            }
        }
    }

    // From PropertyChangeProvider
    // --------------------------------------------------------------------------------------------

    /**
     * Add a property-change listener.
     * Property change listeners are informed when one of the properties of the remotely monitored 
     * service, such as the state or the alive-time, changes.
     * @param pListener 
     *        The property-change listener.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener pListener) {
        mSupport.addPropertyChangeListener(pListener);
    }

    /**
     * Remove a property-change listener.
     * @param pListener 
     *        The property-change listener.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener pListener) {
        mSupport.removePropertyChangeListener(pListener);
    }
    
    // Configuration
    // --------------------------------------------------------------------------------------------
    
    /**
     * Assign the name of the existing container that this class will be proxying.
     * @param pName 
     *        The name of the remote container.
     */
    public void setContainerName(String pName) {
        // The name must be non-null because it is compared with each event's origin.
        Assert.notNull(pName, "The name may not be null.");
        mContainerName = pName;
    }

    /**
     * Set the property definition for the container state property.
     * @param pDefinition 
     *        The definition for the container state property.
     */
    public void setDefState(PropertyDefinition pDefinition) {
        // The state arrives as an enum name, so the definition must be a single STRING.
        Assert.isTrue(pDefinition != null 
                    && pDefinition.getType() == PropertyDefinition.Type.STRING
                    && !pDefinition.isIndexed(),
                    "The property definition is not valid.");
        mDefState = pDefinition;
    }

    /**
     * Set the property definition for the container alive-time property.
     * @param pDefinition 
     *        The definition for the container alive-time property.
     */
    public void setDefAliveTime(PropertyDefinition pDefinition) {
        // The alive time arrives as one date, so the definition must be a single DATE.
        Assert.isTrue(pDefinition != null 
                    && pDefinition.getType() == PropertyDefinition.Type.DATE
                    && !pDefinition.isIndexed(),
                    "The property definition is not valid.");
        mDefAliveTime = pDefinition;
    }
}
