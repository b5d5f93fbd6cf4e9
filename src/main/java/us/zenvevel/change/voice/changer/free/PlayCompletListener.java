package us.zenvevel.change.voice.changer.free;

/**
 * Init play when track complets
 * 
 */
public interface PlayCompletListener<T> {

	/**
	 * Called when a track finishes playing; sendBack is the value handed back to the listener.
	 */
	void onTrackComplete(T sendBack);

}
