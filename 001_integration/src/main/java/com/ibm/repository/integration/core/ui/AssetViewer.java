package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * AssetViewer is the base-class for each of the classes that present one form
 * of an asset to the user.
 * 
 * Each instance of an AssetViewer will have to implement the following abstract
 * methods which are required to fulfill it's contract:
 * <ul>
 * <li>createControl()
 * <li>clear()
 * <li>setPublisher_()
 * <li>setEditable(boolean)
 * <li>render(IAssetIdentifier)
 * <li>getAsset()
 * <li>getStatus()
 * </ul>
 */
public abstract class AssetViewer extends Composite {
	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	/**
	 * Subclasses should read this through getWidgetToolkit. The field stays null until it is set
	 * or first requested.
	 */
	protected IWidgetToolkit widgetToolkit;
	protected IAssetPublisher publisher; 
	
    
	/**
	 * Defaults to true. Subclasses read it through isAllowVersionControl, so version control stays
	 * allowed unless a caller turns it off.
	 */
	private boolean allowVersionControl = true;
	
	/**
	 * Create an AssetViewer.
	 * 
	 * @param parent
	 *            -- parent container
	 * @param style
	 *            -- Composite style
	 */
	public AssetViewer(Composite parent, int style) {
		super(parent, style);
	}
		
	/**
	 * Sets the widget toolkit to use in this viewer.
	 * @param widgetToolkit
	 */
	public void setWidgetToolkit(IWidgetToolkit widgetToolkit) {
		this.widgetToolkit = widgetToolkit;
	}
	
	/**
	 * Returns the widget toolkit to use in this viewer
	 */
	protected IWidgetToolkit getWidgetToolkit() {
		// The default toolkit is created on first use when none was set, so subclasses never get
		// null here. A later setWidgetToolkit call replaces it.
		if(widgetToolkit == null) {
			// default to the rational implementation
			widgetToolkit = new RIWidgetToolkit();
		}
		
		return widgetToolkit;
	}
	
	/**
	 * Sets the AssetPublisher this AssetViewer should talk to for persistence
	 * of changes.
	 * 
	 * @param publisher
	 */
	public void setPublisher(IAssetPublisher publisher) {
		this.publisher = publisher;
		// The field is assigned before the hook runs so that setPublisher_ can pass the new
		// publisher, possibly null, on to its subviewers.
		setPublisher_();
	}
	
	/**
	 * Returns the publisher
	 */
	protected IAssetPublisher getPublisher() {
		return publisher;
	}
	
	public void setAllowVersionControl(boolean allow) {
		allowVersionControl = allow;
	}
	
	protected boolean isAllowVersionControl() {
		return allowVersionControl;
	}
	
	/**
	 * Subclass responsibility. Share the AssetPublisher assigned to this
	 * viewer instance with any subviewers and sites that may depend on this
	 * viewer to do publishing.
	 */
	protected abstract void setPublisher_();

	/**
	 * Render a new version of an asset
	 * 
	 * @param assetId
	 */
	public abstract void render(IAssetIdentifier assetId);

	/**
	 * Create the SWT widgetry for this viewer.
	 */
	public abstract void createControl();

	/**
	 * Clear the view
	 * 
	 */
	public abstract void clear();

	/**
	 * Allow or disallow editing of this view
	 * 
	 * @param tf
	 */
	public abstract void setEditable(boolean editable);

	/**
	 * Get the asset for the presented viewer
	 */
	public abstract Object getAsset();

	/**
	 *
	 * @return status
	 */
	public abstract IStatus getStatus();
	
		
}
