// Stand-in of the host platform: a tick of a progress bar; its source is the bar.
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
    private Integer progress;

    public ProgressEvent(Object source) {
        super(source);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Integer getProgress() {
        return progress;
    }
}
