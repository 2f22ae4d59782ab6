package cc.velleza.zhongxing.s520watch.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;

import java.util.ArrayList;
import java.util.List;

import cc.velleza.zhongxing.s520watch.config.VellezaApplication;

/**
 * Collects a watch's route points and has AMap's trace service correct them (snap them to roads),
 * batch by batch. Callers {@link #reset()}, {@link #addLatlng} every point in time order, then
 * {@link #queryProcessedTrace}.
 */
public class GaodeTraceUtil {
    /** Points sent to the trace service in one query. */
    static final int BATCH_SIZE = 500;

    private static final List<TraceLocation> points = new ArrayList<TraceLocation>();
    /** Bumped by reset(), so answers to an abandoned query are dropped. */
    private static int generation;

    public interface MyTraceListener {
        /**
         * One batch corrected, in order; finished is true for the last one. A batch the service
         * fails on comes back uncorrected, so the route stays whole.
         */
        void onTraceHandled(boolean finished, List<TraceLocation> result);

        /** The first batch has been handed over; playback may start. */
        void onTraceFirstQueryFinished();
    }

    public static synchronized void reset() {
        points.clear();
        generation++;
    }

    public static synchronized void addLatlng(double lat, double lng, long time) {
        TraceLocation location = new TraceLocation(lat, lng, time);
        points.add(location);
    }

    /**
     * Corrects the collected points, in batches of {@link #BATCH_SIZE}, one query after another.
     * coordinateType is the service's coordinate system of the points (1: AMap's).
     */
    public static synchronized void queryProcessedTrace(int coordinateType, MyTraceListener listener) {
        List<List<TraceLocation>> batches = new ArrayList<List<TraceLocation>>();
        for (int i = 0; i < points.size(); i += BATCH_SIZE) {
            batches.add(new ArrayList<TraceLocation>(points.subList(i, Math.min(points.size(), i + BATCH_SIZE))));
        }
        if (batches.isEmpty()) {
            listener.onTraceHandled(true, new ArrayList<TraceLocation>());
            listener.onTraceFirstQueryFinished();
            return;
        }
        LBSTraceClient client = LBSTraceClient.getInstance(VellezaApplication.getInstance());
        query(client, batches, 0, coordinateType, listener, generation);
    }

    private static void query(final LBSTraceClient client, final List<List<TraceLocation>> batches, final int index,
                              final int coordinateType, final MyTraceListener listener, final int queryGeneration) {
        final List<TraceLocation> batch = batches.get(index);
        client.queryProcessedTrace(index, batch, coordinateType, new TraceListener() {
            private boolean answered;

            @Override
            public void onRequestFailed(int lineID, String errorInfo) {
                deliver(batch);
            }

            @Override
            public void onFinished(int lineID, List<LatLng> linePoints, int distance, int waitingTime) {
                if (linePoints == null || linePoints.isEmpty()) {
                    deliver(batch);
                    return;
                }
                // Corrected points carry no time of their own.
                List<TraceLocation> result = new ArrayList<TraceLocation>(linePoints.size());
                for (LatLng latLng : linePoints) {
                    result.add(new TraceLocation(latLng.latitude, latLng.longitude, 0L));
                }
                deliver(result);
            }

            private void deliver(List<TraceLocation> result) {
                synchronized (GaodeTraceUtil.class) {
                    if (answered || queryGeneration != generation) {
                        return;
                    }
                    answered = true;
                }
                boolean last = index == batches.size() - 1;
                listener.onTraceHandled(last, result);
                if (index == 0) {
                    listener.onTraceFirstQueryFinished();
                }
                if (!last) {
                    query(client, batches, index + 1, coordinateType, listener, queryGeneration);
                }
            }
        });
    }
}
