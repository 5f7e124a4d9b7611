/*
 * Checked exception that wraps a cause; its message is the cause's toString when the cause is
 * non-null.
 */
package com.garnoto.hierarchy.exceptions;

public class ClasspathException extends Exception
{
    private static final long serialVersionUID = -4067085688031261101L;

    public ClasspathException( Throwable cause )
    {
        super( cause );
    }
}
