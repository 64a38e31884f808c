/*
 * Wizard page that shows assets in a three-column table of name, version and description, read
 * from a shared map under ASSETS_KEY. createControl builds the table and its sortable columns;
 * updatePage copies the asset array, sorts the copy by the current sort column and direction, and
 * refills the rows. The page refreshes each time it becomes visible, so setDataObject only has to
 * be called before then. A page-change listener reaches the wizard container only if
 * setWizardPageChangeListener is called before setWizard.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.ui.utils.Messages;
import com.ibm.repository.integration.core.ui.wizard.AssetLabelProvider;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class SummaryPage extends WizardPage
{

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2008, 2010."; //$NON-NLS-1$
	/**
	 * The value stored under this key must be an IAssetInformation array, because updatePage casts
	 * it to that type.
	 */
	public static final String ASSETS_KEY  = "ASSETS_KEY"; //$NON-NLS-1$
	private Map<String, Object> dataObject;
	private Table table;
	private IPageChangedListener pageChangeListener;
	private TableColumn nameColumn, versionColumn, descriptionColumn;
	private String helpId;
	
	/**
	 * Comparator to sort the table by its values. 
	 *
	 */
	private static final class AssetInformationComparator implements Comparator<IAssetInformation> {
		/**
		 * Field codes map each table column to the asset property it sorts by.
		 */
		public static final int NAME_FIELD = 0;
		public static final int VERSION_FIELD = 1;
		public static final int DESCRIPTION_FIELD = 2;
		
		private int field;
		private int directionFactor;
	
		public AssetInformationComparator(final int field, final int direction) {
			this.field = field;
			// Any direction other than SWT.DOWN sorts ascending.
			this.directionFactor = (direction == SWT.DOWN) ? -1 : 1;
		}
		
		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(T, T)
		 */
		public int compare(IAssetInformation o1, IAssetInformation o2) {
			Comparable k1 = null;
			Comparable k2 = null;
			
			// Any code not listed, such as the -1 from updatePage, falls to the default case and
			// sorts by name.
			switch (field) {
				case VERSION_FIELD:
					k1 = o1.getVersion();
					k2 = o2.getVersion();
					break;
				case DESCRIPTION_FIELD:
					k1 = o1.getDescription();
					k2 = o2.getDescription();
					break;
				case NAME_FIELD :
				default:
					k1 = o1.getName();
					k2 = o2.getName();
				break;
			}
			// Example: names "b" and "a" ascending give compare("a","b") < 0, so "a" comes first;
			// with SWT.DOWN the factor -1 makes the result positive, so "b" comes first.
			return k1.compareTo(k2) * directionFactor;
		}
	}
	
	/**
	 * @param pageName
	 */
	public SummaryPage(final String pageName) {
		super(pageName);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		// A help id set earlier through setHelp is applied here once the composite exists.
		if (helpId != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpId);
		}
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		table = new Table(composite, SWT.HIDE_SELECTION | SWT.BORDER);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		
		SelectionListener columnSortListener = new SelectionListener() {
			// unused
			public void widgetDefaultSelected(final SelectionEvent selectionEvent) {
			}

			public void widgetSelected(final SelectionEvent selectionEvent) {
				if (selectionEvent.widget instanceof TableColumn) {
					TableColumn tableColumn = (TableColumn) selectionEvent.widget;
					// Clicking the current sort column steps through up, then down, then unsorted;
					// clicking any other column makes it the sort column, ascending.
					if (table.getSortColumn() == tableColumn) {
						int direction = table.getSortDirection();
						switch (direction) {
						case SWT.NONE:
							table.setSortDirection(SWT.UP);
							break;
						case SWT.UP:
							table.setSortDirection(SWT.DOWN);
							break;
						case SWT.DOWN:
							// Once the sort column is cleared, the next click on this column goes
							// to the else branch and starts again at ascending.
							table.setSortColumn(null);
							table.setSortDirection(SWT.NONE);
							break;
						}
					} else {
						table.setSortColumn(tableColumn);
						table.setSortDirection(SWT.UP);
					}
					// Each header click rebuilds every row so the table shows the new order.
					updatePage();
				}
			}
		};
		
		nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText(Messages.SummaryPage_AssetName);
		nameColumn.setAlignment(SWT.LEFT);
		nameColumn.addSelectionListener(columnSortListener);
		// The table opens sorted by name, ascending.
		table.setSortColumn(nameColumn);
		table.setSortDirection(SWT.UP);

		versionColumn = new TableColumn(table, SWT.NONE);
		versionColumn.setText(Messages.SummaryPage_AssetVersion);
		versionColumn.setAlignment(SWT.LEFT);
		versionColumn.addSelectionListener(columnSortListener);
			
		descriptionColumn = new TableColumn(table, SWT.NONE);
		descriptionColumn.setText(Messages.SummaryPage_Asset_Desc);
		descriptionColumn.setAlignment(SWT.LEFT);
		descriptionColumn.addSelectionListener(columnSortListener);
		
		setControl(composite);
	}
	
	/**
	 * Fills the table with the assets of the data object.
	 */
	public void updatePage() {
		// Calls before createControl or before setDataObject do nothing.
		if (!isControlCreated() || dataObject == null) return;
		table.removeAll();
		AssetLabelProvider lp = AssetLabelProvider.getInstance();
		
		IAssetInformation[] source = (IAssetInformation[]) dataObject.get(ASSETS_KEY);
		if (null != source) {
			final IAssetInformation[] assetInformation = new IAssetInformation[source.length];
			// Sorting a copy leaves the caller's array in the map in its original order.
			System.arraycopy(source, 0, assetInformation, 0, source.length);
			// Sort the data based on the current sort column and sort order:
			if (table.getSortColumn() != null) {
				// This value stays -1 only if the sort column is none of the three; the comparator
				// then falls back to sorting by name.
				int field = -1;
				TableColumn sortColumn = table.getSortColumn();
				if (sortColumn == nameColumn) {
					field = AssetInformationComparator.NAME_FIELD;
				} else if (sortColumn == versionColumn){
					field = AssetInformationComparator.VERSION_FIELD;
				} else if (sortColumn == descriptionColumn) {
					field = AssetInformationComparator.DESCRIPTION_FIELD;
				}
				Arrays.sort(assetInformation, new AssetInformationComparator(field, table.getSortDirection()));
			}
			// Column indexes are looked up rather than fixed, so each cell goes to the column it
			// belongs to.
			final int nameColumnIndex = table.indexOf(nameColumn);
			final int versionColumnIndex = table.indexOf(versionColumn);
			final int descriptionColumnIndex = table.indexOf(descriptionColumn);
			for (IAssetInformation assetInfo : assetInformation) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setImage(nameColumnIndex, lp.getImage(assetInfo));
				tableItem.setText(nameColumnIndex, lp.getText(assetInfo));
				tableItem.setText(versionColumnIndex, assetInfo.getVersion());
				tableItem.setText(descriptionColumnIndex, assetInfo.getDescription());
			}
		}
		// Columns are packed even when there is no asset array, which sizes them to their headers
		// alone.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}
	
	/**
	 * Sets the data object.
	 * 
	 * @param dataObject
	 */
	public void setDataObject(final Map<String, Object> dataObject) {
		// Only stores the map; the table is not refilled until updatePage runs, at the latest when
		// the page becomes visible.
		this.dataObject = dataObject;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#setWizard(org.eclipse.jface.wizard.IWizard)
	 */
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// The listener is added only if it was set before this call, and the container must
		// implement IPageChangeProvider.
		if (pageChangeListener != null) {
			((IPageChangeProvider) getWizard().getContainer()).addPageChangedListener(pageChangeListener);
		}
	}

	public void setWizardPageChangeListener(IPageChangedListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Each time the page is shown, the table is rebuilt from the current data object
			// contents.
			updatePage();
		}
	}
	
	public void setHelp(String helpId) {
		this.helpId = helpId;
		// Before createControl the control is null, so the id is only stored and createControl
		// applies it later.
		Control control = getControl();
		if (control != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpId);
		}
	}
}
