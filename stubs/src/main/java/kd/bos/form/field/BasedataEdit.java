// Stand-in of the host platform: the edit of a base data field, with its picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();
    private LocaleString caption;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public DynamicProperty getProperty() {
        return (DynamicProperty) getView().getModel().getProperty(getKey());
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** Host side: a user opens the picker; the listeners shape the list it shows. */
    public ListShowParameter openPicker() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(((BasedataProp) getProperty()).getBaseEntityId());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(getProperty(), parameter);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        return parameter;
    }
}
