package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.core.ui.IWidgetToolkit;
import com.ibm.repository.integration.core.ui.RIWidgetToolkit;
import com.ibm.repository.integration.core.ui.utils.Messages;

import org.eclipse.jface.wizard.Wizard;

/**
 * Implements a Wizard.
 * 
 */
public class NewSolutionWizard extends Wizard {

	static final String COPYRIGHT = "(C) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$

	private IWidgetToolkit widgetToolkit;
	private String solutions[]; // list of solutions for the user to choose from
	NewSolutionPage solutionPage;
	private IAssetPublisher publisher;

	/**
	 * Constructor
	 * 
	 * @param publisher
	 *            The representation of the repository's publish module
	 * @param solutions
	 *            The list of solutions for the user to choose from
	 */
	public NewSolutionWizard(IAssetPublisher publisher, String solutions[]) {
		super();
		this.setWindowTitle(Messages.NewSolution_Dialog_Title);
		this.publisher = publisher;
		this.solutions = solutions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Releases the write hold on the chosen solution's asset before closing. Finish always
		// succeeds, since this returns true unconditionally.
		publisher.releaseFromWrite(getSolution().getAdapter(IAssetIdentifier.class));
		return true;
	}

	@Override
	public boolean performCancel() {
		// Release the asset from write before the dialog box disappears
		publisher.releaseFromWrite(getSolution().getAdapter(IAssetIdentifier.class));
		return super.performCancel();
	}

	/**
	 * Gets the solution
	 * 
	 * @return the solution
	 */
	public IAssetInformation getSolution() {
		// solutionPage is created only in addPages, so calling this before the pages are added
		// throws a NullPointerException.
		return solutionPage.getSolutionAsset();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// The page gets the same publisher and solution list that were passed to the constructor.
		solutionPage = new NewSolutionPage(publisher, solutions);
		addPage(solutionPage);
	}

	/**
	 * Gets the widget toolkit
	 * 
	 * @return the widget toolkit
	 */
	public IWidgetToolkit getWidgetToolkit() {
		// Created lazily, so a toolkit given to setWidgetToolkit beforehand is used instead.
		// Setting null makes the next call create a new one.
		if (widgetToolkit == null) {
			widgetToolkit = new RIWidgetToolkit();
		}
		return widgetToolkit;
	}

	/**
	 * Sets the widget toolkit
	 * 
	 * @param widgetToolkit
	 *            the widget toolkit to set
	 */
	public void setWidgetToolkit(IWidgetToolkit widgetToolkit) {
		this.widgetToolkit = widgetToolkit;
	}

	public IAssetPublisher getPublisher() {
		return publisher;
	}

}
