/*
 * Listener interface a renderer notifies when rendering starts and finishes, with a keyed data
 * map.
 */
package net.dalmedex.finalrender;

import java.util.Map;

public interface FinalRenderCallback {
	public static final String ICE_RENDER_DURATION = "Rendering time";
	public enum EVENT {
		RENDER_STARTED,
		RENDER_FINISHED
	};
	public void onRendererEvent(EVENT event, Map<String, Object> data);
}
