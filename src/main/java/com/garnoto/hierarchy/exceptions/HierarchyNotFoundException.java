/*
 * Checked exception that uses the given qualified name as its message, so a handler can report
 * which name was not found.
 */
package com.garnoto.hierarchy.exceptions;

public class HierarchyNotFoundException extends Exception
{
    private static final long serialVersionUID = -6485670155844963782L;

    public HierarchyNotFoundException( String qualifiedName )
    {
        super( qualifiedName );
    }
}
