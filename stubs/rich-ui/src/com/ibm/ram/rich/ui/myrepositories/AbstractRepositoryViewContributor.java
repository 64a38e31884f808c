/*
 * Stand-in for part of the repository rich client's UI (a host program that cannot be had): a plain
 * replacement with only the members this project calls. See stubs/README.md.
 */
package com.ibm.ram.rich.ui.myrepositories;

/**
 * A contribution to the "My Repositories" view, registered with the item class it shows under
 * each repository connection (extension point repositoryViewContributors of this bundle).
 */
public abstract class AbstractRepositoryViewContributor {
}
