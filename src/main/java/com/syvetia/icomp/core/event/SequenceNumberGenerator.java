package com.syvetia.icomp.core.event;

import com.syvetia.icomp.core.util.Assert;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates unique sequence numbers.
 */
public class SequenceNumberGenerator {
    /**
     * Container.
     */
    private final String mContainer;

    /**
     * Current sequence number.
     */
    private AtomicLong mCurrentSequenceNumber;

    /**
     * Constructs the generator.
     * 
     * @param pContainer the container.
     */
    public SequenceNumberGenerator(final String pContainer) {
        Assert.notNull(pContainer, "The name of the container may not be null.");
        mContainer = pContainer;
        // Starts at 0, so the first number returned is 1.
        mCurrentSequenceNumber = new AtomicLong();
    }

    /**
     * Returns the container.
     * @return the container
     */
    public String getContainer() {
        return mContainer;
    }

    /**
     * Returns the next sequence number.
     * 
     * @return the sequence number
     * @throws IllegalStateException if the maximum number has been reached
     */
    public synchronized long nextSequenceNumber() {
        // Past Long.MAX_VALUE the increment wraps to a negative value. That call and every later
        // call throw.
        long next = mCurrentSequenceNumber.incrementAndGet();
        if (next < 0) {
            throw new IllegalStateException("All sequence numbers have been used.");
        }
        return next;
    }
}
