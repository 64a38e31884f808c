package com.ibm.repository.integration.core.ui;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.utils.Util;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;

import java.net.URI;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Generic label provider for the standardized domain.
 * 
 * This label provider is responsible for retrieving images based on asset types.
 */
public class StandardizedDomainLabelProvider implements ILabelProvider {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private Image defaultAssetImage;
	private HashMap<URI, Image> imageCache = new HashMap<URI, Image>();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Relies on toString, so a SolutionsFolder shows its localized name. A null element
		// throws.
		return element.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		Image image = null;
		// Element types not handled below get a null image.
		if (element instanceof SolutionsFolder) {
			image = ((SolutionsFolder)element).getIcon();
		} else if (element instanceof IAssetInformation) {
			IAssetInformation assetInformation = (IAssetInformation) element;
			URI uri = DomainAdapterManager.getInstance().getAssetTypeIcon(assetInformation.getType());
			ImageDescriptor imageDescriptor;
			if (uri != null) {
				// Asset types with a registered icon URI share one Image per URI.
				image = imageCache.get(uri);
				if (image == null) {
					imageDescriptor = Util.getImageDescriptor(uri);
					image = imageDescriptor.createImage();
					imageCache.put(uri, image);
				}
			} else {
				// The default asset image is created once on first need and then shared by every
				// type without an icon URI.
				if (defaultAssetImage == null) {
					defaultAssetImage = Activator.getImageDescriptor("/icons/asset.gif").createImage(true);
				}
				image = defaultAssetImage;
			}
		}
		return image;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		for (Image image : imageCache.values()) {
			image.dispose();
		}
		imageCache.clear();
		if (defaultAssetImage != null) {
			defaultAssetImage.dispose();
			defaultAssetImage = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		//No listener support
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 *      java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		//No listener support

	}

}
