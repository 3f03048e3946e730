// Stand-in for Toro (video autoplay in lists, around the ExoPlayer 2 stand-in): keys the saved playback positions of a Container by item rather than by position.
package im.ene.toro;

public interface CacheManager {
    Object getKeyForOrder(int order);

    Integer getOrderForKey(Object key);
}
