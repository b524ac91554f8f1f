// Stand-in of the host platform: a form's data; outside beginInit/endInit changes fire the plug-ins' events.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final List<AbstractFormPlugin> plugins;
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.plugins = plugins;
    }

    /** Host side: the data the form shows. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.findProperty(key);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        return target(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        Object oldValue = target.get(key);
        target.set(key, value);
        Object newValue = target.get(key);
        dataChanged = true;
        if (!Objects.equals(oldValue, newValue)) {
            fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(getProperty(key),
                new ChangeData[] {new ChangeData(row, oldValue, newValue)})));
        }
    }

    /** The header, or the row of the entry that holds the field. */
    private DynamicObject target(String key, int row) {
        IDataEntityProperty property = getProperty(key);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + key);
        }
        if (property.getParent() instanceof EntryType) {
            return getEntryEntity(property.getParent().getName()).get(row);
        }
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int[] indexes = new int[count];
        RowDataEntity[] added = new RowDataEntity[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            row.set("seq", rows.size());
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i]);
        }
        dataChanged = true;
        EntryProp entryProp = (EntryProp) type.getProperty(entry);
        fire(plugin -> plugin.afterAddRow(new AfterAddRowEventArgs(entryProp, added)));
        return indexes;
    }

    public int[] batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        beginInit();
        int[] indexes = batchCreateNewEntryRow(entry, setter.getRows().size());
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject row = getEntryEntity(entry).get(indexes[i]);
            Object[] values = setter.getRows().get(i);
            for (int f = 0; f < values.length; f++) {
                row.set(setter.getFields()[f], values[f]);
            }
        }
        endInit();
        return indexes;
    }

    /** Host side: a user deletes rows; a plug-in may cancel. */
    public void deleteEntryRow(String entry, int... rows) {
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(rows);
        fire(plugin -> plugin.beforeDeleteRow(args));
        if (!args.isCancel()) {
            Arrays.stream(rows).boxed().sorted((a, b) -> b - a).forEach(row -> getEntryEntity(entry).remove((int) row));
            dataChanged = true;
        }
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        if (initLevel == 0) {
            plugins.forEach(event);
        }
    }
}
