/*
 * Carries the route's display name and the type and id of the object the route belongs to.
 */
package com.alnora.ahjhs.total.model;

import java.io.Serializable;

/**
 * A route line chosen by the user. It is passed to the guide map as the Serializable extra
 * "routeobject"; the map selects the route's parent object (parentType/parentId).
 */
public class RouteObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int parentId;
    /**
     * Set only by the constructor, with no setter unlike name and parentId; the no-arg constructor
     * leaves it 0.
     */
    private int parentType;

    public RouteObject() {
    }

    /**
     * The id argument comes before the type argument, so take care with the order when building
     * one.
     */
    public RouteObject(String name, int parentId, int parentType) {
        this.name = name;
        this.parentId = parentId;
        this.parentType = parentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getParentType() {
        return parentType;
    }
}
