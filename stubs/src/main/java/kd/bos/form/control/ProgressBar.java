// Stand-in of the host platform: a progress bar; while started, each host tick reaches its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean started;
    private int percent;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** Host side: one tick of the client's timer. */
    public void tick() {
        if (started) {
            ProgressEvent event = new ProgressEvent(this);
            listeners.forEach(listener -> listener.onProgress(event));
            if (event.getProgress() != null) {
                percent = event.getProgress();
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public int getPercent() {
        return percent;
    }
}
