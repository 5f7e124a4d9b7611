/*
 * Factory that returns a new parentless DefaultTreeImpl node holding the given payload on each
 * call.
 */
package com.garnoto.util;

public class DefaultTreeFactoryImpl<Payload> implements TreeFactory<Payload>
{
    @Override
    public Tree create( Payload payload )
    {
        return new DefaultTreeImpl<Payload>( payload );
    }
}
