/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.ui.myrepositories;

import com.ibm.ram.rich.core.IRepositoryIdentifier;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/** A node that a contribution shows under a repository connection, with the tree below it. */
public abstract class AbstractRepositoryItem {
    public abstract ITreeContentProvider getContentProvider();

    public abstract ILabelProvider getLabelProvider();

    public abstract void initialize(IRepositoryIdentifier repository);
}
