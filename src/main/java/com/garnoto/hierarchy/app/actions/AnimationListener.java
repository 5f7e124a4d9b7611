/*
 * Callback interface told which prefuse Display has just finished an animation.
 */
package com.garnoto.hierarchy.app.actions;

import prefuse.Display;

public interface AnimationListener
{
    void animationFinished( Display display );
}
