/*
 * A serializable ArrayList of arbitrary objects, adding no behaviour.
 */
package com.ibm.repository.integration.core.ui.wizard.pages;

import java.util.ArrayList;

public class AssetTreeRootData extends ArrayList<Object> {
	private static final long serialVersionUID = 7730616548339559993L;
}
