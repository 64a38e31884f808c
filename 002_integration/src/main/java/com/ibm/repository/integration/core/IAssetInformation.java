package com.ibm.repository.integration.core;

import com.ibm.repository.integration.core.exception.RepositoryException;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents the information about an asset which is stored in a repository.
 */
public interface IAssetInformation extends IAdaptable {

    /**
     * Of these methods, only getContent declares RepositoryException. The query-builder form of
     * getRelatedAssets returns only the related assets, so use the map form when the relationship
     * to each asset is needed. Map keys are IAssetInformation objects, so lookups into that map
     * depend on how implementations define equals and hashCode. Paired relationships such as the
     * 'Uses'/'UsedBy' example correspond to Relationship.getReverseRelationship. getAttribute
     * returns null for an unknown attribute, so null cannot distinguish a missing attribute from
     * one whose stored value is null.
     */
    public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * Gets the name of the asset.
     * 
     * @return The name of the asset
     */
    String getName();

    /**
     * Gets an identifier that uniquely identifies this asset in the target
     * repository.
     * 
     * @return The identifier of the asset
     */
    String getId();

    /**
     * Get the version of the asset.
     * 
     * @return The version of this asset
     */
    String getVersion();

    /**
     * Gets the type of the asset.
     * 
     * @return The type of the asset
     */
    String getType();

    /**
     * Gets the description of the asset.
     * 
     * @return The asset description
     */
    String getDescription();

    /**
     * Get artifacts of this asset. The artifacts are collection of URIs which
     * point to the asset's content. Here are several schemes that can be
     * uniformly managed by Rational: file:/..., http://..., fetih://...(repository
     * fetcher protocol, see <code>RepositoryFetcherFactory</code>)
     * 
     * @return The artifacts of this asset
     * @throws RepositoryException
     *             Thrown if there are problems retrieving the asset artifacts.
     */
    URI[] getContent() throws RepositoryException;

    /**
     * Get assets which have some associations with this asset.
     * <p>
     * Relationships are used to create associations between different assets in
     * a domain specific way. This is typically implemented using a properties
     * mechanism in the target repository.
     * </p>
     * <p>
     * Relationships are specified between pairs of assets. Hence there is a
     * relationship which represents the relationship from this asset to another
     * asset and a second relationship which represents the relationship from
     * the other asset to this asset. While these two relationships may be the
     * same, typically there will be associated reverse relationships in the
     * target repository. For example the uml domain defines a relationship type
     * 'Uses' which is used to indicate that the source uml package uses
     * functionality defined by the target uml package. In the target repository
     * this could be implemented using a property like 'requires' on the source
     * package which indicates that this package requires a specified UML
     * package and a property like 'usedBy' on the target package which
     * indicates that the target package is used by the source package.
     * Consequently the source package would have a relationship of type 'Uses'
     * and the target package would have a relationship of type 'UsedBy'.
     * </p>
     * 
     * @return A map from related {@link IAssetInformation} objects to their relationships.
     */
    Map<IAssetInformation, Relationship> getRelatedAssets();
    
    /**
     * Get assets which meet the filtering criteria and which have some associations with this asset.
     * <p>
     * Relationships are used to create associations between different assets in
     * a domain specific way. This is typically implemented using a properties
     * mechanism in the target repository.
     * </p>
     * <p>
     * Relationships are specified between pairs of assets. Hence there is a
     * relationship which represents the relationship from this asset to another
     * asset and a second relationship which represents the relationship from
     * the other asset to this asset. While these two relationships may be the
     * same, typically there will be associated reverse relationships in the
     * target repository. For example the uml domain defines a relationship type
     * 'Uses' which is used to indicate that the source uml package uses
     * functionality defined by the target uml package. In the target repository
     * this could be implemented using a property like 'requires' on the source
     * package which indicates that this package requires a specified UML
     * package and a property like 'usedBy' on the target package which
     * indicates that the target package is used by the source package.
     * Consequently the source package would have a relationship of type 'Uses'
     * and the target package would have a relationship of type 'UsedBy'.
     * </p>
     * 
     * @return A Collection of {@link IAssetInformation} objects 
     * @see AssetQueryBuilder
     */
    Collection<IAssetInformation> getRelatedAssets(AssetQueryBuilder queryBuilder);

    /**
     * This is used by the domain adapter to identify the repository and domain
     * that this asset came from.
     * 
     * @return A descriptor for the domain
     */
    String getContentDescriptor();
    
    /**
     * This is used by the domain adapter to identify the content version that
     * this asset came from.
     * 
     * @return A version identifier for the asset.
     */
    String getContentVersion();

    /**
     * 
     * @param attributeName
     * 		name of the attribute
     * @return
     * 		returns null if the attribute is not found else returns the value of the attribute
     */
    String getAttribute(String attributeName );
}
