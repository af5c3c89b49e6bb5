package com.syvetia.icomp.core.service;

import com.syvetia.icomp.core.util.Assert;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

/**
 * <tt>SwingInterfaceService</tt> is a Swing service that manages a Swing {@link Window}.
 */
public class SwingInterfaceService extends AbstractService {
    
    /**
     * Creates a new swing interface service.
     */
    public SwingInterfaceService() {
    }
    
    /**
     * Creates a new swing interface service.
     * 
     * @param pWindow The window to manage.
     */
    public SwingInterfaceService(Window pWindow) {
        this();
        
        // The no-argument constructor leaves the window unset, and then setWindow must be called
        // before start.
        Assert.notNull(pWindow, "The window may not be null.");
        mWindow = pWindow;
    }
    
    @Override
    protected void internalStop() {
        // Listeners are removed before dispose(). Otherwise the resulting windowClosed event would
        // call internalStop again.
        mWindow.removeWindowListener(mWindowListener);
        mWindow.removeComponentListener(mComponentListener);
        mWindow.dispose();
        
        super.internalStop();
    }

    @Override
    protected void beforeStart() throws Exception {
        super.beforeStart();
        
        Assert.notNull(mWindow, "The window must have been defined.");
    }

    @Override
    protected void doStart() throws Exception {
        // Both listeners are attached before the window is shown, so hiding or closing it at any
        // point after that stops the service.
        final ComponentListener cl = mComponentListener;
        final WindowListener wl = mWindowListener;
        
        // invokeAndWait runs on the Swing event thread and blocks until the window is shown. It
        // throws an Error if called from that thread itself, so there the work runs directly.
        Runnable show = new Runnable() {
            @Override
            public void run() {
                getWindow().addComponentListener(cl);
                getWindow().addWindowListener(wl);
                getWindow().setVisible(true);                
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeAndWait(show);
        }
    }
    
    @Override
    protected void doStop() throws Exception {
        final ComponentListener cl = mComponentListener;
        final WindowListener wl = mWindowListener;
        
        // Listeners are detached before dispose(), so the windowClosed that dispose fires does not
        // trigger internalStop. On the Swing event thread, where invokeAndWait throws an Error,
        // the work runs directly.
        Runnable dispose = new Runnable() {
            @Override
            public void run() {
                getWindow().removeComponentListener(cl);
                getWindow().removeWindowListener(wl);
                getWindow().dispose();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            dispose.run();
        } else {
            SwingUtilities.invokeAndWait(dispose);
        }
    }
    
    /**
     * Returns the window managed by this service.
     * <p>This property is mandatory.</p>
     * 
     * @return The window managed by this service.
     */
    public Window getWindow() {
        return mWindow;
    }
    
    /**
     * Sets the window managed by this service.
     * <p>This property is mandatory.</p>
     * 
     * @param pWindow The window managed by this service.
     */
    public void setWindow(Window pWindow) {
        Assert.notNull(pWindow, "The window may not be null.");
        // The window cannot be swapped while started, because the listeners are attached to the
        // current window.
        Assert.state(!isStarted(), "The service may not be started.");        
        mWindow = pWindow;
    }
    
    private Window mWindow;
    
    /**
     * Hiding the window stops the service, just as closing it does.
     */
    private ComponentListener mComponentListener = new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent pE) {
            SwingInterfaceService.this.internalStop();
        }
    };
    
    private WindowListener mWindowListener = new WindowAdapter() {        
        @Override
        public void windowClosed(WindowEvent pE) {
            SwingInterfaceService.this.internalStop();            
        }
    };
}
