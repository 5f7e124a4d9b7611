/*
 * Node contract for a mutable tree: a parent link, a set of children, adding a child, and walking.
 */
package com.garnoto.util;

import java.util.Set;

public interface Tree
{
    void setParent( Tree parent );

    Set<Tree> getChildren();

    void add( Tree node );

    void walk();
}
