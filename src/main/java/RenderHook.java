/**
 * Draw hook handed from Animation.draw to TileLayer.draw; a layer draws its cells only when none
 * is given.
 */
public interface RenderHook {
}
