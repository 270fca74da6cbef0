/* Stand-in for the outside interface hec.geometry.IScale (library not available): only the members this program calls. */
package hec.geometry;

/**
 * Marker type of the world/screen transforms (implemented by Scale).
 */
public interface IScale
{
}
