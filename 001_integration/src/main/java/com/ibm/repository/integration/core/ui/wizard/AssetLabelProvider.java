/*
 * Supplies text and icons for the wizard's trees, for asset identifiers, asset information,
 * repositories, asset type nodes, categories, asset info providers and raw source objects. A
 * single shared instance reads the label providers contributed through two extension points once,
 * when it is built, and stores them by contributor id. getImage and getText branch on the
 * element's kind, try a contributed label provider first, then fall back to the domain adapter
 * manager's type icon or type name. At the end they return a generic asset icon, an error icon, or
 * the class name. Type icons are created once per icon URI and kept in a cache, and the error and
 * asset icons are created on first use.
 */
package com.ibm.repository.integration.core.ui.wizard;

import com.ibm.repository.integration.core.IAssetDomainAdapter;
import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IRepositoryIdentifier;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.ui.Activator;
import com.ibm.repository.integration.core.ui.IDomainAdapterUIHelper;
import com.ibm.repository.integration.core.ui.IRepositoryServiceUIHelper;
import com.ibm.repository.integration.core.ui.utils.Util;
import com.ibm.repository.integration.core.ui.wizard.pages.AssetTreeCategoryData;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Default LabelProvider for assets, repositories and source objects.<p>
 * 
 * Delegates to the label providers contributed by repository and domain adapter UI helpers,
 * falling back to the asset type icons and names known to the domain adapters.
 */
public class AssetLabelProvider implements ILabelProvider {

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010.";

	/**
	 * Created lazily by getInstance; the constructor reads the extension registry, so the first
	 * call pays that cost.
	 */
	private static AssetLabelProvider instance;
	/**
	 * Repository label providers keyed by the contributor's "id" attribute, which must equal a
	 * repository's service identifier to be found.
	 */
	private Map<String, ILabelProvider> repositoryLP;
	/**
	 * Domain label providers keyed by the contributor's "id" attribute, looked up by domain
	 * adapter identifier.
	 */
	private Map<String, ILabelProvider> sourceObjectLP;
	private Image errorImage;
	private Image assetImage;
	/**
	 * Icon URI to image, so rows of the same type share one Image instead of creating one per
	 * call.
	 */
	private HashMap<URI, Image> imageCache;

	private AssetLabelProvider() {
		readContributions();
		imageCache = new HashMap<URI, Image>();
	}

	public static AssetLabelProvider getInstance() {
		if (instance == null)
			instance = new AssetLabelProvider();

		return instance;
	}

	private void readContributions() {
		repositoryLP = new HashMap<String, ILabelProvider>();
		sourceObjectLP = new HashMap<String, ILabelProvider>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.ui.RepositoryUIContributor");
		IConfigurationElement[] points = extensionPoint.getConfigurationElements();

		// A repository contributor whose helper cannot be created, or that throws a
		// NullPointerException, is skipped silently and its repositories fall back to the error
		// icon and class-name text.
		for (IConfigurationElement ce : points) {
			try {
				IRepositoryServiceUIHelper helper = (IRepositoryServiceUIHelper) ce.createExecutableExtension("uiHelper");
				ILabelProvider lp = helper.getLabelProvider();
				if (lp != null) {
					repositoryLP.put(ce.getAttribute("id"), lp);
				}
			} catch (CoreException e) {
			} catch (NullPointerException e) {

			}

		}

		extensionPoint = registry.getExtensionPoint("com.ibm.repository.integration.core.ui.AssetDomainUIContributor");
		points = extensionPoint.getConfigurationElements();

		// Here only CoreException is caught, with its trace printed; the contributor is then
		// skipped.
		for (IConfigurationElement ce : points) {
			try {
				IDomainAdapterUIHelper helper = (IDomainAdapterUIHelper) ce.createExecutableExtension("uiHelper");
				ILabelProvider lp = helper.getLabelProvider();
				if (lp != null) {
					sourceObjectLP.put(ce.getAttribute("id"), lp);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}

		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		Image image = null;
		if (element instanceof IAssetIdentifier || element instanceof IAssetInformation) {
			IAssetInformation assetInfo = null;

			if (element instanceof IAssetIdentifier) {
				IAssetIdentifier identifier = (IAssetIdentifier) element;
				// Identifiers are resolved by fetching the asset from the session of the
				// repository they name.
				IRepositorySession session = RepositoryServiceManager.getInstance().getRepositorySession(identifier.getRepository());
				assetInfo = session.fetchAsset(identifier);
			} else {
				assetInfo = (IAssetInformation) element;
			}

			String descriptor = assetInfo.getContentDescriptor();

			// The domain label provider is given the content descriptor string, not the asset
			// object, and only when the asset has one.
			if (descriptor != null) {
				IAssetDomainAdapter ada = DomainAdapterManager.getInstance().getDomainAdapterByAssetType(assetInfo.getType());

				if (ada != null) {
					ILabelProvider lp = sourceObjectLP.get(ada.getDomainAdapterIdentifier());

					if (lp != null) {
						image = lp.getImage(descriptor);
					}
				}
			}

			if (image == null) {
				// Falls back to the type icon registered with the domain adapter manager, reusing
				// a cached image for the same URI.
				URI uri = DomainAdapterManager.getInstance().getAssetTypeIcon(assetInfo.getType());
				image = imageCache.get(uri);
				if (image == null) {
					ImageDescriptor imageDescriptor = Util.getImageDescriptor(uri);
					if (imageDescriptor != null) {
						// Passing true makes JFace return its missing-image placeholder rather
						// than null if the resource cannot be loaded.
						image = imageDescriptor.createImage(true);
						imageCache.put(uri, image);
					}
				}

			}

			// Last resort for assets is the generic asset icon; if that failed to load too, the
			// error icon is returned below.
			if (image == null) {
				image = getAssetImage();
			}

		} else if (element instanceof IRepositoryIdentifier) {
			// Repositories are labelled only by a contributed provider; without one the error icon
			// is used.
			String id = ((IRepositoryIdentifier) element).getServiceIdentifier();
			ILabelProvider lp = repositoryLP.get(id);
			if (lp != null) {
				image = lp.getImage(element);
			}

		} else if (element instanceof AssetTypeNode || element instanceof AssetTreeCategoryData) {
			String id = null;
			// Type nodes use their id and categories their type string as the key for the type
			// icon.
			if (element instanceof AssetTypeNode) {
				id = ((AssetTypeNode) element).getId();
			} else if (element instanceof AssetTreeCategoryData) {
				id = ((AssetTreeCategoryData) element).getType();
			}
			URI uri = DomainAdapterManager.getInstance().getAssetTypeIcon(id);
			image = imageCache.get(uri);
			if (image == null) {
				ImageDescriptor imageDescriptor = Util.getImageDescriptor(uri);
				if (imageDescriptor != null) {
					image = imageDescriptor.createImage(true);
					imageCache.put(uri, image);
				}
			}

		} else if (element instanceof IAssetInfoProvider) {
			IAssetInfoProvider data = (IAssetInfoProvider) element;
			// A provider's own domain label provider is asked first, before the type icon lookup.
			ILabelProvider lp = sourceObjectLP.get(data.getDomainAdapterIdentifier());
			if (lp != null) {
				image = lp.getImage(data);
			}
			if (image == null) {
				String id = data.getType();
				URI uri = DomainAdapterManager.getInstance().getAssetTypeIcon(id);
				image = imageCache.get(uri);
				if (image == null) {
					ImageDescriptor imageDescriptor = Util.getImageDescriptor(uri);
					if (imageDescriptor != null) {
						image = imageDescriptor.createImage(true);
						imageCache.put(uri, image);
					}
				}
			}
		} else {

			// Any other object is treated as a source object and labelled by the UI helper of the
			// domain adapter that claims it.
			IAssetDomainAdapter ada = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(element);
			if (ada != null) {
				ILabelProvider lp = sourceObjectLP.get(ada.getDomainAdapterIdentifier());

				if (lp != null) {
					image = lp.getImage(element);
				}
			}
		}

		// Every branch that finds nothing ends at the error icon, so the viewer never receives
		// null.
		return image != null ? image : getErrorImage();
	}

	private Image getErrorImage() {
		if (errorImage == null)
			errorImage = Activator.getImageDescriptor("icons/typevalue_error.gif").createImage();

		return errorImage;
	}

	private Image getAssetImage() {
		if (assetImage == null) {
			// The bundle resource is turned into a file URL so the image can be loaded from a file
			// path. Display.getCurrent is non-null only on the UI thread. If loading fails,
			// assetImage stays null and the next call tries again.
			URL url = Activator.getDefault().getBundle().getResource("icons/assetIcon.gif");
			try {
				url = FileLocator.toFileURL(url);
				assetImage = new Image(Display.getCurrent(), url.getFile());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return assetImage;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Text follows the same kind dispatch as getImage, but assets are labelled by their name
		// alone, without consulting domain label providers.
		String text = null;
		if (element instanceof IAssetIdentifier || element instanceof IAssetInformation) {
			IAssetInformation assetInfo = null;
			if (element instanceof IAssetIdentifier) {
				IAssetIdentifier identifier = (IAssetIdentifier) element;
				IRepositorySession session = RepositoryServiceManager.getInstance().getRepositorySession(identifier.getRepository());
				assetInfo = session.fetchAsset(identifier);

			} else {
				assetInfo = (IAssetInformation) element;
			}
			text = assetInfo.getName();

		} else if (element instanceof IRepositoryIdentifier) {
			String id = ((IRepositoryIdentifier) element).getServiceIdentifier();
			ILabelProvider lp = repositoryLP.get(id);
			if (lp != null) {
				text = lp.getText(element);
			}
		} else if (element instanceof AssetTypeNode) {
			String id = ((AssetTypeNode) element).getId();
			String label = DomainAdapterManager.getInstance().getAssetTypeName(id);
			if (label == null) {
				label = id;
			}
			text = label;
		} else if (element instanceof AssetTreeCategoryData) {
			AssetTreeCategoryData category = (AssetTreeCategoryData) element;
			String id = category.getType();
			// A category's own label wins, then the registered type name, then the raw type id.
			String label = (category.getLabel() == null) ? DomainAdapterManager.getInstance().getAssetTypeName(id) : category.getLabel();
			if (label == null) {
				label = id;
			}
			text = label;
		} else if (element instanceof IAssetInfoProvider) {
			text = ((IAssetInfoProvider) element).getName();
		} else {
			IAssetDomainAdapter ada = DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(element);

			if (ada != null) {

				ILabelProvider lp = sourceObjectLP.get(ada.getDomainAdapterIdentifier());

				if (lp != null) {
					text = lp.getText(element);
				}
			}
		}

		// Unlabelled elements show their class, for example a String shows "class
		// java.lang.String".
		return text != null ? text : element.getClass().toString();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Frees the error image and clears the field, so a later getImage creates a new one.
		if (errorImage != null) {
			errorImage.dispose();
			errorImage = null;
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever triggers a label refresh.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
}
