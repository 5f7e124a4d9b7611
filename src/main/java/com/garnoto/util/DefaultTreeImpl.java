/*
 * Mutable tree node holding a payload, an optional parent and a lazily created child set; add
 * links both directions, while setParent alone leaves the old parent's children untouched.
 */
package com.garnoto.util;

import java.util.HashSet;
import java.util.Set;

public class DefaultTreeImpl<Payload> implements Tree
{
    private Tree parent;
    private Set<Tree> children;
    private Payload payload;

    public DefaultTreeImpl( Payload payload )
    {
        setPayload( payload );
    }

    protected Tree getParent()
    {
        return parent;
    }

    @Override
    public void setParent( Tree parent )
    {
        this.parent = parent;
    }

    @Override
    public void add( Tree child )
    {
        // A duplicate child is ignored by the set, but setParent still runs, so re-adding the same
        // node is harmless.
        getChildren().add( child );
        child.setParent( this );
    }

    @Override
    public Set<Tree> getChildren()
    {
        // The set is created on first use, and subclasses can override createChildren to supply
        // another Set.
        if( children == null )
            children = createChildren();
        return children;
    }

    protected Set<Tree> createChildren()
    {
        return new HashSet<Tree>();
    }

    private void setPayload( Payload payload )
    {
        this.payload = payload;
    }

    public Payload getPayload()
    {
        return payload;
    }

    @Override
    public void walk()
    {
    }
}
