// Stand-in of the host platform: the plug-in of a list.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BillClosedCallBackEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void billClosedCallBack(BillClosedCallBackEvent e) {
    }
}
