/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.internal.rich.ui;

import com.ibm.ram.rich.core.IRepositoryIdentifier;

import org.eclipse.jface.viewers.LabelProvider;

/** Labels repository connections as user@URL, which is unique and stable per connection. */
public class RAMLabelProvider extends LabelProvider {
    @Override
    public String getText(Object element) {
        if (element instanceof IRepositoryIdentifier) {
            IRepositoryIdentifier repository = (IRepositoryIdentifier) element;
            return repository.getLoginId() + "@" + repository.getURL(); //$NON-NLS-1$
        }
        return String.valueOf(element);
    }
}
