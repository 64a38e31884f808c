/*
 * Shows hover popups for assets under the mouse in a Tree, a Table or a CLabel. The JFace hover
 * framework calls computeInformation, which finds the item at the hover point, takes its data
 * object and resolves it to an IAssetInformation, either directly or by fetching an
 * IAssetIdentifier through the session. It then renders the asset as an HTML snippet for the
 * browser-based popup that InformationControlCreator supplies. The inner Closer, installed by the
 * constructor, hides the popup on movement out of the hovered area, clicks, keys, resizes, moves,
 * shell deactivation, and display-wide activation, wheel or shell-show events. updateInformation
 * replaces the popup text later through the display's async queue.
 */
package com.ibm.repository.integration.core.ui.hover;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.AbstractHoverInformationControlManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Provides a concrete IInformationControlManager for use with a tree, table or label that needs to
 * display an information control.
 * 
 * @see IInformationControlManager
 * 
 */
public class HoverInformationControlManager extends AbstractHoverInformationControlManager {
    public static final String COPYRIGHT = "(c) Copyright Sample Vendor 2008, 2010.";
    /**
     * Receives the warning logged when the item lookup in computeInformation throws.
     */
    private static Logger logger = Logger.getLogger(HoverInformationControlManager.class
            .getName());
    /**
     * Optional; without a session an IAssetIdentifier yields no content, and only data objects
     * that are already IAssetInformation produce a popup.
     */
    private IRepositorySession session;
    /**
     * Constant containing the data key name for accessing the IAsset instance.
     */
    public static final String DATA_KEY = "ASSET";//$NON-NLS-1$
    /**
     * Set only by the second constructor and not read elsewhere in this class.
     */
    private String serviceId = null;

    /**
     * Constructor that creates a new manager instance.
     */
    public HoverInformationControlManager() {
        // The creator returns a new InformationControl for each request and never reuses one.
        super(new InformationControlCreator());
        // Installs the Closer below in place of the base manager's own closing behaviour.
        setCloser(new Closer());
    }

    /**
     * Constructor that creates a new manager instance with a given service id, identifying the
     * repository this hover information control is shown for.
     * 
     * @param service id to be attached.
     */
    public HoverInformationControlManager(String service) {
        // this() runs first so the creator and closer are registered before the service id is
        // stored.
        this();
        serviceId = service;
    }

    /**
     * Compute the information which will be displayed.
     */
    protected void computeInformation() {
    	

        // Both stay null when nothing is found under the mouse, and passing nulls to
        // setInformation tells the manager there is nothing to show.
        Rectangle bounds = null;

		String content = null;
        
        MouseEvent event = getHoverEvent();

        Object selection = null;
        try {
            // The hover event's x and y are relative to the control, so they go straight into
            // getItem; tree items keep the asset under DATA_KEY, while table items and labels use
            // their default data slot.
            if (event.getSource() instanceof Tree) {
                Tree tree = (Tree) event.getSource();
                TreeItem ti = tree.getItem(new Point(event.x, event.y));
                if (ti != null) {
                    bounds = ti.getBounds();
                    selection = ti.getData(DATA_KEY);
                }
            } else if (event.getSource() instanceof Table) {
                Table table = (Table) event.getSource();
                TableItem item = table.getItem(new Point(event.x, event.y));
                if (item != null) {
                    bounds = item.getBounds();
                    selection = item.getData();
                }
            } else if (event.getSource() instanceof CLabel) {
                CLabel label = (CLabel) event.getSource();
                // A CLabel has no items, so the whole label's bounds become the area the mouse
                // must stay in.
                if (label.getData() != null) {
                    bounds = label.getBounds();
                    selection = label.getData();
                }
            }
        } catch (NullPointerException npe) {
            // A NullPointerException during the lookup is logged, and the method carries on with
            // whatever bounds and selection were set before it was thrown.
            logger.log(Level.WARNING, "Unable to compute hover information", npe); //$NON-NLS-1$
        }

        // The asset's details become the popup's HTML; an identifier is fetched through the session.
        IAssetInformation asset = selection instanceof IAssetInformation ? (IAssetInformation) selection
                : selection instanceof IAssetIdentifier && session != null ? session.fetchAsset((IAssetIdentifier) selection) : null;
        // Example: an asset named Foo, version 1.0, type Model and no description gives
        // "<b>Foo</b> [1.0]<br/>Model"; a description adds another line break and its text.
        if (asset != null) {
            content = "<b>" + asset.getName() + "</b> [" + asset.getVersion() + "]<br/>" + asset.getType() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + (asset.getDescription() == null ? "" : "<br/>" + asset.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Hands the HTML and the subject area to the base manager, which passes the area to the
        // Closer's start and the text to the popup.
        setInformation(content, bounds);
    }
    
    /**
     * Updates the control to display new content
     * @param information content of the browser
     */
    public void updateInformation(final String information){
    	
    	// asyncExec queues the update on the subject control's UI thread, so it can be called from
    	// another thread; the text changes later, not before this method returns.
    	this.getSubjectControl().getDisplay().asyncExec(new Runnable(){
			public void run() {
				getInformationControl().setInformation(information);
			}
    		
    	});
    }


    public void setRepositorySession(IRepositorySession session) {
        this.session = session;
    }

    public IRepositorySession getRepositorySession() {
        return session;
    }
    
    /**
     * This class handles the closing of the information control.
     */
    private class Closer extends MouseTrackAdapter implements IInformationControlCloser,
            MouseListener, MouseMoveListener, ControlListener, KeyListener, ShellListener, Listener {

        /**
         * Control whose mouse, key and resize events close the popup; set by the manager before
         * start.
         */
        private Control subjectControl;
        /**
         * Bounds of the hovered item in the subject control's coordinates, compared against each
         * mouse move.
         */
        private Rectangle subjectArea;
        /**
         * Makes start and stop idempotent, so listeners are added once per start and removed once
         * per stop.
         */
        private boolean isActive = false;
        /**
         * Kept so stop can remove the display filters it added, and cleared afterwards.
         */
        private Display display;

        /**
         * Sets the subject control.
         * 
         * @param subjectControl
         *            the subject control
         */
        public void setSubjectControl(Control subjectControl) {
            this.subjectControl = subjectControl;
        }

        /**
         * Sets the information control.
         * 
         * @param informationControl
         *            the information control
         */
        public void setInformationControl(IInformationControl informationControl) {

        }

        /**
         * Starts this hover information control closer.
         * 
         * @param subjectArea
         *            the subject area the mouse has to stay in
         */
        public void start(Rectangle subjectArea) {

            // A second start while active is ignored, so its subject area does not replace the
            // first one.
            if (isActive) {
                return;
            }
            isActive = true;

            this.subjectArea = subjectArea;

            // Listeners are attached only to a live control; the shell listener goes on the
            // control's shell, so deactivating the window closes the popup.
            if (subjectControl != null && !subjectControl.isDisposed()) {
                subjectControl.addMouseListener(this);
                subjectControl.addMouseMoveListener(this);
                subjectControl.addMouseTrackListener(this);
                subjectControl.addControlListener(this);
                subjectControl.addKeyListener(this);
                subjectControl.getShell().addShellListener(this);
                display = subjectControl.getDisplay();
                if (!display.isDisposed()) {
                    // Display filters see these events for every widget in the display, not just
                    // the subject control.
                    display.addFilter(SWT.Show, this);
                    display.addFilter(SWT.Activate, this);
                    display.addFilter(SWT.MouseWheel, this);
                }
            }
        }

        /**
         * Stops the hover information control closer.
         */
        public void stop() {
            stop(false);
        }

        /**
         * Stops the hover information control closer.
         * 
         * @param delayRestart
         *            not used
         */
        protected void stop(boolean delayRestart) {
            // Returns at once when already stopped, so the many listeners below can call stop
            // repeatedly.
            if (!isActive) {
                return;
            }
            isActive = false;
            // Hides the popup before the listeners are detached.
            hideInformationControl();

            if (subjectControl != null && !subjectControl.isDisposed()) {
                subjectControl.removeMouseListener(this);
                subjectControl.removeMouseMoveListener(this);
                subjectControl.removeMouseTrackListener(this);
                subjectControl.removeControlListener(this);
                subjectControl.removeKeyListener(this);
                subjectControl.getShell().removeShellListener(this);
            }

            // The display is checked on its own, because the control may be disposed while the
            // display is still alive.
            if (display != null && !display.isDisposed()) {
                display.removeFilter(SWT.Show, this);
                display.removeFilter(SWT.Activate, this);
                display.removeFilter(SWT.MouseWheel, this);
            }
            display = null;
        }

        // IMouseListener, IMouseMoveListener

        /**
         * {@inheritDoc}
         */
        public void mouseMove(MouseEvent event) {
            // Example: an item with bounds x 0, y 20, width 100, height 18 covers y 20 to 37, so a
            // move to y 40 stops the closer and hides the popup.
            if (!subjectArea.contains(event.x, event.y)) {
                stop();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void mouseUp(MouseEvent event) {
        }

        /**
         * {@inheritDoc}
         */
        public void mouseDown(MouseEvent event) {
            // Any click on the subject control hides the popup.
            stop();
        }

        /**
         * {@inheritDoc}
         */
        public void mouseDoubleClick(MouseEvent event) {
            stop();
        }

        // IMouseTrackListener
        /**
         * {@inheritDoc}
         */
        public void mouseExit(MouseEvent e) {
            stop();
        }

        // IControlListener
        /**
         * {@inheritDoc}
         */
        public void controlResized(ControlEvent e) {
            stop();
        }

        /**
         * {@inheritDoc}
         */
        public void controlMoved(ControlEvent e) {
            stop();
        }

        // KeyListener

        /**
         * {@inheritDoc}
         */
        public void keyReleased(KeyEvent e) {

        }

        /**
         * {@inheritDoc}
         */
        public void keyPressed(KeyEvent e) {
            // The flag passed here is not read, so a key press behaves like stop().
            stop(true);
        }

        // ShellListener
        /**
         * {@inheritDoc}
         */
        public void shellActivated(ShellEvent e) {
        }

        /**
         * {@inheritDoc}
         */
        public void shellClosed(ShellEvent e) {
        }

        /**
         * {@inheritDoc}
         */
        public void shellDeactivated(ShellEvent e) {
            // Leaving the subject control's window hides the popup.
            stop();
        }

        /**
         * {@inheritDoc}
         */
        public void shellDeiconified(ShellEvent e) {
        }

        /**
         * {@inheritDoc}
         */
        public void shellIconified(ShellEvent e) {
        }

        // display filter
        /**
         * {@inheritDoc}
         */
        public void handleEvent(Event event) {

            // Activation of any widget, or any wheel scroll anywhere in the display, closes the
            // popup.
            if (event.type == SWT.Activate || event.type == SWT.MouseWheel) {
                stop();
            }

            // Decorations is the superclass of Shell, so a shell or other decorated window being
            // shown anywhere closes the popup.
            if (event.type == SWT.Show && event.widget instanceof Decorations) {
                stop();
            }
        }

    }
}
