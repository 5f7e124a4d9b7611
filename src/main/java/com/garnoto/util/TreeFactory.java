/*
 * Builds a Tree node from a payload, so callers can choose the node implementation.
 */
package com.garnoto.util;

public interface TreeFactory<Payload>
{
    Tree create( Payload payload );
}
