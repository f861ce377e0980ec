/*
 * Callback for TraceManager.queryHistory, which receives either the result of a failed request or
 * the track result.
 */
package unnamed;

import com.qualelin.trace.module.response.Result;
import com.qualelin.trace.module.response.track.TrackResult;

public interface TrackQueryListener {


    void onRequestFailed(Result result);

    void onTrackResult(TrackResult result);
}
