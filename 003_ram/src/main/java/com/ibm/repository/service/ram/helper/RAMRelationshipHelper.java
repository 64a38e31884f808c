/*
 * Translates between relationship display labels, such as "Depends On", and Relationship enum
 * constants, in both directions. One lazily created instance fills a label-to-constant map in its
 * constructor. getRelationship reads that map, and getRelationshipName reverses it with a switch
 * over the same label constants, so map entries and switch cases must be edited together to stay
 * consistent.
 */
package com.ibm.repository.service.ram.helper;

import com.ibm.repository.integration.core.Relationship;

import java.util.HashMap;
import java.util.Map;

public class RAMRelationshipHelper
{
  private static RAMRelationshipHelper helper;

  public static final String  COPYRIGHT            = "(c) Copyright Sample Vendor 2008, 2010.";

  /**
   * Keys are the exact labels, compared case-sensitively, and each label maps to one constant.
   */
  Map<String, Relationship> relationships = new HashMap<String, Relationship>();
  private final static  String AGGREGATES = "Aggregates";
  private final static String ISPARTOF = "Is Part Of";
  private final static String DEPENDSON = "Depends On";
  private final static String ISUSEDBY = "Is Used By";
  private final static String COMPOSES = "Composes";
  private final static String ISOWNEDBY = "Is Owned By";
  private final static String DERIVATIVE = "Originated";
  private final static String ANCESTOR = "Is Derived From";
  private final static String NEXTVERSION = "Next Version";
  private final static String PREVIOUSVERSION = "Previous Version";

  private RAMRelationshipHelper()
  {
    relationships.put(AGGREGATES, Relationship.AGGREGATION);
    relationships.put(ISPARTOF, Relationship.PARENT);
    relationships.put(DEPENDSON, Relationship.DEPENDENCY);
    relationships.put(ISUSEDBY, Relationship.DEPENDENT);
    relationships.put(COMPOSES, Relationship.COMPOSITION);
    relationships.put(ISOWNEDBY, Relationship.ISOWNEDBY);
    relationships.put(DERIVATIVE, Relationship.DERIVATIVE);
    relationships.put(ANCESTOR, Relationship.ANCESTOR);
    relationships.put(NEXTVERSION, Relationship.NEXT_VERSION);
    relationships.put(PREVIOUSVERSION, Relationship.PREVIOUS_VERSION);
  }

  public static RAMRelationshipHelper getInstance()
  {
    // The instance is built on the first call and reused afterwards, so the map is filled only
    // once.
    if (helper == null) {
      helper = new RAMRelationshipHelper();

    }
    return helper;
  }


  public Relationship getRelationship(String relationshipName)
  {
     // Returns null for any label not in the map, for example "depends on" in lower case.
     return relationships.get(relationshipName);
  }

  public String getRelationshipName(Relationship relationship)
  {
    // A null relationship makes the switch throw NullPointerException; a constant with no case
    // falls through to the empty string below.
    switch (relationship) {

      case DEPENDENCY: return DEPENDSON;
      case DEPENDENT: return ISUSEDBY;
      case AGGREGATION: return AGGREGATES;
      case PARENT: return ISPARTOF;
      case ANCESTOR: return ANCESTOR;
      case DERIVATIVE: return DERIVATIVE;
      case NEXT_VERSION: return NEXTVERSION;
      case PREVIOUS_VERSION: return PREVIOUSVERSION;
      case COMPOSITION: return COMPOSES;
      case ISOWNEDBY: return ISOWNEDBY;
    }

    return  "";
  }
}
