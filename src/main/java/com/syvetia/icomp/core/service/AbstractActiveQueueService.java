package com.syvetia.icomp.core.service;

import com.syvetia.icomp.core.util.Assert;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A service that takes objects from a blocking queue and processes them on its own thread. In
 * passive mode, receive() processes in the caller's thread instead.
 */
public abstract class AbstractActiveQueueService<T> extends AbstractActiveService {

	public static final long DEFAULT_POLL_TIME_OUT = 1000L;

	/**
	 * The stop object is matched by identity, so it must be an instance never posted as a regular
	 * object. With null, stopping relies only on the stop flag.
	 */
	protected AbstractActiveQueueService(T pStopObject) {
		mStopObject = pStopObject;
	}

	protected AbstractActiveQueueService() {
		this(null);
	}

	/**
	 * Must be set before start(); otherwise an unbounded LinkedBlockingQueue is created in
	 * beforeStart().
	 */
	public void setQueue(BlockingQueue<T> pQueue) {
		mQueue = pQueue;
	}

	/**
	 * Sets the time (in ms) to wait for an object on the queue.
	 * @param pPollTimeout The poll timeout in ms.
	 */
	public void setPollTimeout(long pPollTimeout) {
		mPollTimeout = pPollTimeout;
	}

	public int getNrOfPendingObjects() {
		return mQueue.size();
	}

	public long getNrOfProcessedObjects() {
		return mObjectCounter.get();
	}

	@Override
	protected void beforeStart() throws Exception {
		super.beforeStart();
		if (mQueue == null) {
			getLogger().debug("Creating queue of service %s as it is not configured.", getName());
			mQueue = new LinkedBlockingQueue<T>();
		}
		// Resetting the flag lets a service that was stopped earlier start again.
		mStopFlag.set(false);
	}

	/**
	 * Retrieves and removes the head of the queue, waiting up to the poll timeout.
	 * @return The object from the queue, null if nothing was present.
	 * @throws InterruptedException If the thread is interrupted while waiting for an element.
	 */
	protected T pollQueue() throws InterruptedException {
		// A zero or negative timeout returns at once, so timeOut() then runs on every empty poll.
		return mQueue.poll(mPollTimeout, TimeUnit.MILLISECONDS);
	}

	/**
	 * Loop until:
	 * <ul>
	 * <li>the stop flag is raised. This only occurs when the reference stop object is
	 * null or that the stop flag is raised manually when the stop object could not be
	 * put on the queue;
	 * <li>the stop object is read from the queue;
	 * <li>an interruption is done.
	 * </ul>
	 * Interruptions or errors are handled by their respective handlers.
	 */
	@Override
	public void run() {
		T event;
		while (true) {
			try {
				event = pollQueue();
			} catch (InterruptedException ex) {
				getLogger().error("Unexpected interruption of queue %s.", getName());
				// Leave the loop.
				break;
			}
			// Check before anything else on stop flag.
			if (mStopFlag.get()) {
				break;
			}
			if (event == null) {
				try {
					timeOut();
				} catch (Exception ex) {
					if (!getExceptionHandler().handle(this,
							"Unexpected error when processing time-out in queue %s.", ex, getName())) {
						// When the handler declines, the service stops itself and notifies
						// listeners as if it had terminated on its own.
						internalStop();
						break;
					}
				}
			} else if (event == mStopObject) {
				// A stop object is one way to stop the processing but the reliable way
				// to do it is to raise the stop flag.
				break;
			} else {
				getLogger().debug("Processing object [%s].", event);
				try {
					process(event);
					// Only successful process() calls are counted.
					mObjectCounter.incrementAndGet();
				} catch (Exception ex) {
					if (!getExceptionHandler().handle(this,
							"Unexpected error when processing object [%s] in queue %s.", ex, event, getName())) {
						internalStop();
						break;
					}
				}
			}
			// Checked again so a flag raised during processing ends the loop without waiting for
			// another poll timeout.
			if (mStopFlag.get()) {
				break;
			}
		} // End of loop.
		getLogger().info("Queue %s stopped.", getName());
		// Objects still on the queue are left there unprocessed.
		getLogger().debug("Leaving Queue %s with %d objects left.", getName(), mQueue.size());
	}

	protected RuntimeException processingFailed(String pMessage, Throwable pException) {
		return new RuntimeException(pMessage, pException);
	}

	/**
	 * __hook__ Method called when the queue does not produce any object within the timeout
	 * period. null implementation here.
	 */
	protected void timeOut() {
		// null implementation.
	}

	protected abstract void process(T pObject);

	@Override
	protected final void doStop() throws Exception {
		// Try first to put an object on the queue. If none can be put, raise a flag.
		if (mStopObject == null || !mQueue.offer(mStopObject)) {
			getLogger().debug("Raising STOP flag for queue %s.", getName());
			// The loop sees the flag only after the current poll returns, so stopping can take up
			// to the poll timeout.
			mStopFlag.set(true);
		} else {
			getLogger().debug("Sending STOP object to queue %s.", getName());
		}
	}

	@Override
	protected void internalStop() {
		// Put here the definitions related to the service state.
		// Do not forget to do that before this call if you overload this method
		// otherwise the listeners will be notified before the service is in a good state.
		mStopFlag.set(true);
		super.internalStop();
	}

	/**
	 * Null is rejected. In active mode with no queue yet, the object is dropped with a warning.
	 */
	public void receive(T pObject) {
		Assert.notNull(pObject, "The object may not be null.");
		if (!isStarted()) {
			getLogger().warn("%s is not started: no guarantee that object [%s] will be processed.",
				getName(), pObject);
		}
		if (isPassive()) {
			// Passive processing is synchronous: exceptions reach the caller and the processed
			// counter is not incremented.
			process(pObject);
		} else if (mQueue == null || !mQueue.offer(pObject)) {
			getLogger().warn("Object [%s] could not be posted on the queue.", pObject);
		}
	}

	// Configuration.
	private long mPollTimeout = DEFAULT_POLL_TIME_OUT;

	private BlockingQueue<T> mQueue;

	// Internal.
	private AtomicBoolean mStopFlag = new AtomicBoolean(false);

	private final T mStopObject;

	private AtomicLong mObjectCounter = new AtomicLong();

}
