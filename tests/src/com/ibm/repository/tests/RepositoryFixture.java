/*
 * Test helpers for publishing: they make a repository identifier that is new on each call, fetch
 * the RAM repository service, turn a source object into its asset info provider, and publish
 * providers as one batch. publish ties these together: it takes a publisher from service() and
 * aims it at the repository. For each provider it then creates the asset, relates it to each
 * dependency and stages it for write. Last, it publishes the whole batch once and asserts the
 * status.
 */
package com.ibm.repository.tests;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.ibm.repository.integration.core.IAssetInfoProvider;
import com.ibm.repository.integration.core.IAssetRepositoryService;
import com.ibm.repository.integration.core.Relationship;
import com.ibm.repository.integration.core.publish.IAssetIdentifier;
import com.ibm.repository.integration.core.publish.IAssetPublisher;
import com.ibm.repository.integration.internal.core.DomainAdapterManager;
import com.ibm.repository.integration.internal.core.RepositoryServiceManager;
import com.ibm.repository.service.ram.RAMRepositoryIdentifier;

/** A fresh repository of the stand-in store and publishing to it as the publish wizard does. */
public final class RepositoryFixture {

    private RepositoryFixture() {
    }

    public static RAMRepositoryIdentifier newRepository() {
        // The nanoTime suffix makes each URL differ from earlier ones, so a test starts with a
        // repository no other test has used.
        return new RAMRepositoryIdentifier("http://localhost/repository-" + System.nanoTime(), "tester");
    }

    public static IAssetRepositoryService service() {
        return RepositoryServiceManager.getInstance().getRepositoryService(RAMRepositoryIdentifier.SERVICE_ID);
    }

    public static IAssetInfoProvider provider(Object sourceObject) {
        // Only the first provider the adapter returns is kept; an empty array here throws
        // ArrayIndexOutOfBoundsException.
        return DomainAdapterManager.getInstance().getDomainAdapterBySourceObject(sourceObject).adapt(sourceObject)[0];
    }

    /**
     * Creates an asset for each provider and for what it depends on, relates them and publishes:
     * the calls PublishManager makes.
     */
    public static IAssetIdentifier[] publish(RAMRepositoryIdentifier repository, IAssetInfoProvider... providers)
        throws Exception {
        IAssetPublisher publisher = service().createAssetPublisher();
        publisher.setRepository(repository);
        IAssetIdentifier[] ids = new IAssetIdentifier[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ids[i] = publisher.createAsset(providers[i], null);
            for (Map.Entry<Object, Relationship> dependency : providers[i].getDependencies().entrySet()) {
                // Each dependency key is a source object, so it is turned into a provider through
                // provider() and linked with the Relationship stored as the entry's value.
                publisher.addRelationship(ids[i], provider(dependency.getKey()), dependency.getValue());
            }
            publisher.accessForWrite(ids[i]);
        }
        // A single publish call covers every asset staged in the loop.
        IStatus status = publisher.publish(new NullProgressMonitor());
        // Any severity other than OK fails the test, warnings included; the status text becomes
        // the failure message.
        assertEquals(status.toString(), IStatus.OK, status.getSeverity());
        return ids;
    }
}
