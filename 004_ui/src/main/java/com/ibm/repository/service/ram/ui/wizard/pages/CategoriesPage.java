/*
 * Wizard page that hosts a CategoriesComposite and fills it from the repository session. Filling
 * happens the first time the page is asked whether it is complete while it is the current page.
 * createControl builds the composite with the widget toolkit, so setWidgetToolkit must come first.
 * setSession resets the initialized flag so that the next display fetches all category schemas
 * again. getSelectedAssetCategories returns the composite's recorded subcategory choices once the
 * page is populated, and an empty list before that.
 */
package com.ibm.repository.service.ram.ui.wizard.pages;

import com.ibm.ram.common.data.CategorySchema;
import com.ibm.ram.common.data.SubCategory;
import com.ibm.ram.common.data.exception.RAMRuntimeException;
import com.ibm.repository.integration.core.IRepositorySession;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.service.ram.RAMRepositorySession;
import com.ibm.repository.service.ram.ui.utils.Messages;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class CategoriesPage extends WizardPage {

    public static final String COPYRIGHT = "(c) Copyright Acme Software 2008, 2009."; //$NON-NLS-1$

    /** variable for the class name */
    private static String className = CategoriesPage.class.getName();

    /** variable for the logger */
    private static final Logger logger = Logger.getLogger(className);
    
    private IWidgetToolkit toolkit;
    private IRepositorySession session;
    private CategoriesComposite categoriesComposite;
    /**
     * False until populateCategoriesComposite has run for the current session. It is set even when
     * the fetch fails or no session exists, so no retry happens until setSession is called again.
     */
    private boolean isInitialized = false;
    
    public CategoriesPage(String pagename) {
        super(pagename);
        setTitle(Messages.CategoryPage_Title);
        setDescription(Messages.CategoryPage_Description);
    }
    
    public CategoriesPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        setDescription(Messages.CategoryPage_Description);
    }

    public void setWidgetToolkit(IWidgetToolkit toolkit) {
        this.toolkit = toolkit;
    }
    
    public IWidgetToolkit getWidgetToolkit() {
        return this.toolkit;
    }
    
    public IRepositorySession getSession() {
        return session;
    }

    public void setSession(IRepositorySession session) {
        this.session = session;
        this.isInitialized = false;
    }
    
    private void populateCategoriesComposite() {
    	// The session must be a RAMRepositorySession; any other implementation fails this cast.
    	RAMRepositorySession session = (RAMRepositorySession)getSession();
        if (session == null) {
            logger.log(Level.WARNING, Messages.CategoryPage_SessionNotAvailableError);
        }
        else{
        ArrayList<CategorySchema> allCategories = new ArrayList<CategorySchema>();
			// A failed fetch is only logged and leaves an empty list, so the composite still gets
			// input but shows nothing.
			try {
				CategorySchema[] schemas = session.fetchAllCategorySchemas();
				for(int schemaIndex = 0; schemaIndex < schemas.length; schemaIndex++){
					allCategories.add(schemas[schemaIndex]);
				}
			} catch (RAMRuntimeException re){
			
				logger.log(Level.WARNING, NLS.bind(Messages.CategoryPage_CategoriesNotAvailableError, re.getLocalizedMessage()));
			}
	
        // The full schema list is passed as both inputs. When nothing passes the available tree's
        // filter, the shell is updated and resized by one pixel and back, which forces a resize
        // pass.
        if (!categoriesComposite.setInput(allCategories, allCategories)) {
            categoriesComposite.getShell().update();
            
            int x = categoriesComposite.getShell().getSize().x;
            int y = categoriesComposite.getShell().getSize().y;
            categoriesComposite.getShell().setSize(x + 1, y + 1);
            categoriesComposite.getShell().setSize(x, y);
        }        
    }
    }

    public void createControl(Composite parent) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(className, "createControl"); //$NON-NLS-1$
        }
        Composite border = getWidgetToolkit().createClippedComposite(parent);
        border.setLayout(new GridLayout());
        Composite mainComposite = getWidgetToolkit().createClippedComposite(border);
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(border, "com.ibm.repository.integration.core.cshelp.add_asset_select_helpid");
        
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridlayout = new GridLayout();
        gridlayout.marginWidth = 0;
        gridlayout.marginHeight = 0;
        gridlayout.numColumns = 2;
        mainComposite.setLayout(gridlayout);

        categoriesComposite = new CategoriesComposite(mainComposite, SWT.NONE, getWidgetToolkit());
        categoriesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        setControl(border);
        Dialog.applyDialogFont(mainComposite);

        // The page counts as complete from the start, so selecting categories is never required to
        // proceed.
        setPageComplete(true);
        
        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(className, "createControl"); //$NON-NLS-1$
        }
    }
    
    /**
     * Population waits for the first call made while this page is current, so a page that is never
     * shown never fetches. It then runs once per session.
     */
    public boolean isPageComplete() {
        if (isCurrentPage() && !isInitialized) {
            populateCategoriesComposite();
            isInitialized = true;
        }
        return super.isPageComplete();
    }
    
    public ArrayList<SubCategory> getSelectedAssetCategories() {
        // Before population the composite has no input, so a fresh empty list is returned instead.
        if (!isInitialized) {
            return new ArrayList<SubCategory>();
        }
        else {
            return categoriesComposite.getSelectedAssetCategories();    
        }
    }
    
}
