/*
 * Tracks the user's overwrite decisions during an import and records which source objects produced
 * each imported asset. canOverwrite asks through a conflict dialog on the UI thread, or answers at
 * once when an earlier "to all" choice is stored in the overwrite field, so one "to all" answer
 * silences every later prompt on this instance. addImportedAsset and getImportedAssets share a map
 * of asset to source objects, and getData/setData give callers a lazily created key/value store.
 * setMigrationRequired shows an information message at most once per instance.
 */
package com.ibm.repository.integration.core.ui.wizard;

import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetInformation;
import com.ibm.repository.integration.core.IImportData;
import com.ibm.repository.integration.core.ui.dialogs.ConflictDialog;
import com.ibm.repository.integration.core.ui.utils.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ImportData implements IImportData {
	/**
	 * A value of 0 in overwrite means no sticky answer yet, so the dialog is shown; the two
	 * constants differ from 0 and from each other so the switch can tell them apart.
	 */
	private static final int YES_TO_ALL = 1;
	private static final int NO_TO_ALL = -1;
	private int overwrite = 0;
	private Map<IAssetInformation, Collection<IAssetInfoProvider>> importedAssets;
	private Map<Object, Object> data;
	private boolean migrationRequired = false;

	public ImportData() {
		importedAssets = new HashMap<IAssetInformation, Collection<IAssetInfoProvider>>();
	}

	public boolean canOverwrite(IAssetInformation assetInfo) {
		// Delegates with an empty conflict-info map, so the dialog gets no extra details.
		return this.canOverwrite(assetInfo, Collections.emptyMap());
	}

	public boolean canOverwrite(final IAssetInformation assetInfo, final Map<?,?> overwriteInfo) {
		switch (overwrite) {
			case NO_TO_ALL :
				return false;
			case YES_TO_ALL :
				return true;
		}

		int result;

		// getCurrent returns null off the UI thread; then syncExec runs the dialog on the default
		// display's thread and blocks until it closes, passing the answer back through a
		// one-element array because the runnable can only capture final locals.
		Display display = Display.getCurrent();
		if (display == null) {
			final int[] resultHolder = new int[1];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ConflictDialog dialog = new ConflictDialog(Display
							.getCurrent().getActiveShell());
					dialog.setConflictingAsset(assetInfo);
					dialog.setConflictInfo(overwriteInfo);
					resultHolder[0] = dialog.open();
				}

			});
			result = resultHolder[0];
		} else {

			ConflictDialog dialog = new ConflictDialog(display
					.getActiveShell());
			dialog.setConflictingAsset(assetInfo);
			dialog.setConflictInfo(overwriteInfo);
			result = dialog.open();
		}
		// Yes allows only this overwrite and Yes to All allows this and every later one. No, No to
		// All and any other result refuse.
		switch (result) {
			case IDialogConstants.YES_ID :
				break;
			case IDialogConstants.NO_TO_ALL_ID :
				// "no to all": remember the choice, then refuse like a plain "no"
				overwrite = NO_TO_ALL;
			case IDialogConstants.NO_ID :
				return false;
			case IDialogConstants.YES_TO_ALL_ID :
				overwrite = YES_TO_ALL;
				break;
			default:
				return false;
		}

		return true;
	}

	/**
	 * Repeated calls for an equal asset key append to the same list, keeping duplicates, so one
	 * asset can gather sources from several import steps.
	 */
	public void addImportedAsset(IAssetInformation assetInfo, Collection<? extends IAssetInfoProvider> sourceObjects ) {
		Collection<IAssetInfoProvider> list = importedAssets.get(assetInfo);
		if( list == null ){
			list = new ArrayList<IAssetInfoProvider>();
			importedAssets.put(assetInfo, list);
		}
		list.addAll(sourceObjects);
	}
	
	/**
	 * Returns the internal map itself, so changes made by callers affect this instance.
	 */
	public Map<IAssetInformation, Collection<IAssetInfoProvider>> getImportedAssets() {
		return importedAssets;
	}

	/**
	 * The map exists only after the first setData, so any lookup before that yields null.
	 */
	public Object getData(Object key) {
		return data == null ? null : data.get(key);
	}

	public void setData(Object key, Object value) {
		if (data == null) {
			data = new HashMap<Object, Object>();
		}
		data.put(key, value);
	}

	public void setMigrationRequired(boolean migrationRequired) {
		// Only a change from false to true shows the message; passing false never clears the flag,
		// and syncExec blocks the caller until the message is closed.
		if (migrationRequired && !this.migrationRequired) {
			this.migrationRequired = true;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(Display
							.getCurrent().getActiveShell(),
							Messages.ImportData_AssetMigrationTitle,
							Messages.ImportData_AssetMigrationMessage);
				}
			});
		}
	}
}
