/*
 * A callback that receives the list position of a clicked item.
 */
package com.zalvabex.ioslockscreen.interfaces;

public interface onItemClick
{
    void OnClick(int NewPosition);

}
