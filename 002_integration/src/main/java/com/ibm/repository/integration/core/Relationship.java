package com.ibm.repository.integration.core;

import com.ibm.repository.integration.core.utils.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Relationship types
 */
public enum Relationship {
	/**
	 * Declaration order is significant: getReverseRelationship pairs constants by ordinal, so
	 * constants must be added or moved in adjacent pairs.
	 */
	DEPENDENCY(Messages.Relationship_Dependency), DEPENDENT(
			Messages.Relationship_Dependent), AGGREGATION(
			Messages.Relationship_Aggregation), PARENT(
			Messages.Relationship_Parent), ANCESTOR(
			Messages.Relationship_Ancestor), DERIVATIVE(
			Messages.Relationship_Derivative), NEXT_VERSION(
			Messages.Relationship_NextVersion), PREVIOUS_VERSION(
			Messages.Relationship_PreviousVersion), COMPOSITION(
			Messages.Relationship_Composition), ISOWNEDBY(
			Messages.Relationship_Isownedby);

	public static final String COPYRIGHT = "(c) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	private String text;

	private Relationship(String description) {
		this.text = description;
	}

    public String getText() {
        return this.text;
    }

    /**
     * Relationships are declared in pairs; the reverse is the other member of the pair.
     */
    public Relationship getReverseRelationship() {
        int o = this.ordinal();
        // An even ordinal pairs with the next constant and an odd one with the previous. For
        // example, DEPENDENCY(0) pairs with DEPENDENT(1) and COMPOSITION(8) with ISOWNEDBY(9).
        // With an odd number of constants, the last one would index past the end of the array.
        if (o % 2 == 0) {
            return Relationship.values()[++o];
        }
        return Relationship.values()[--o];
    }

	// The properties mechanism can be used to annotate a relationship with any property that can be used in the 
	// relationship.
	private Map<String,Object> properties;
	/**
	 * Enum constants are single instances, so a property set here is visible to every user of that
	 * constant in the JVM.
	 */
	public void setProperty (String propertyName, Object propertyValue) {
		if (this.properties == null) {
			this.properties = new HashMap<String, Object> ();
		}
		this.properties.put(propertyName, propertyValue);
	}
	public Object getProperty (String propertyName) {
		if (this.properties != null) {
			return this.properties.get(propertyName);
		}
		return null;
	}
}
