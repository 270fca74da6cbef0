/*
 * Declares no members of its own, so it is an IScale under another name.
 */
package hec.rpt.gfx2d;

import hec.geometry.IScale;

public interface IRptScale extends IScale {
}
