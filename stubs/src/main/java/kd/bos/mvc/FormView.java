// Stand-in of the host platform: a form opened from its metadata; it records what plug-ins do to it.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView implements IBillView {
    protected final FormShowParameter parameter;
    protected final MainEntityType type;
    private final JSONObject metadata;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> itemListeners = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    protected FormView(FormShowParameter parameter, String entity, String pluginsKey) {
        this.parameter = parameter;
        this.type = EntityMetadataCache.getDataEntityType(entity);
        this.metadata = EntityMetadataCache.readJson(entity);
        this.model = new AbstractFormDataModel(type, plugins);
        parameter.setPageId(UUID.randomUUID().toString());
        SessionManager.getCurrent().register(parameter.getPageId(), this);
        JSONObject controlClasses = metadata.getJSONObject("controls");
        for (String key : controlClasses == null ? List.<String>of() : controlClasses.keySet()) {
            Control control = create(controlClasses.getString(key));
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        for (String pluginClass : names(metadata, pluginsKey)) {
            AbstractFormPlugin plugin = create(pluginClass);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    /** Host side: opens the form of parameter.getFormId(), a stored bill when it has a pk, else a new one. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = new FormView(parameter, parameter.getFormId(), "plugins");
        view.fireOpening();
        if (parameter.getPkId() == null) {
            view.model.setDataEntity(BusinessDataServiceHelper.newDynamicObject(parameter.getFormId()));
            view.fire(plugin -> plugin.afterCreateNewData(new EventObject(view)));
            view.fire(plugin -> plugin.afterBindData(new EventObject(view)));
        } else {
            view.load(parameter.getPkId());
        }
        return view;
    }

    protected void fireOpening() {
        fire(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(parameter)));
        fire(plugin -> plugin.registerListener(new EventObject(this)));
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    private static List<String> names(JSONObject json, String key) {
        JSONArray names = json.getJSONArray(key);
        return names == null ? List.of() : names.toJavaList(String.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void load(Object pk) {
        model.setDataEntity(Store.load(type.getName(), pk));
        fire(plugin -> plugin.afterLoadData(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    /**
     * Host side: a user invokes an operation that the form declares (another key fails and fires nothing);
     * save and submit run their validators and store the data.
     */
    public OperationResult invokeOperation(String key) {
        if (!names(metadata, "operations").contains(key)) {
            OperationResult undeclared = new OperationResult();
            undeclared.addError(key + " is not an operation of " + type.getName());
            return undeclared;
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key), selectedRows());
        fire(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.addError(key + " cancelled");
            return result;
        }
        execute(key, result);
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(key, result)));
        return result;
    }

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    protected void execute(String key, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        if ("save".equals(key) || "submit".equals(key)) {
            JSONObject validators = metadata.getJSONObject("validators");
            for (String validatorClass : validators == null ? List.<String>of() : names(validators, key)) {
                AbstractValidator validator = create(validatorClass);
                validator.initialize(new ExtendedDataEntity[] {new ExtendedDataEntity(data)}, result);
                validator.preparePropertys();
                validator.validate();
            }
            if (result.isSuccess()) {
                SaveServiceHelper.save(new DynamicObject[] {data});
            } else {
                showErrorNotification(result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage)
                    .collect(Collectors.joining(";")));
            }
        } else if ("delete".equals(key)) {
            Store.delete(type.getName(), new QFilter("id", "=", data.getPkValue()));
        }
    }

    /** Host side: a user clicks a toolbar item that the form declares. */
    public void clickItem(String key) {
        if (!controls.containsKey(key)) {
            return;
        }
        itemListeners.getOrDefault(key, List.of()).forEach(plugin -> plugin.itemClick(new ItemClickEvent(key)));
    }

    public void addItemClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            itemListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    /** Host side: a form this view showed closes with its return data. */
    public void closeForm(FormShowParameter shown, Object returnData) {
        if (shown.getCloseCallBack() != null) {
            shown.getCloseCallBack().getPlugin()
                .closedCallBack(new ClosedCallBackEvent(shown.getCloseCallBack().getActionId(), returnData));
        }
    }

    /** Host side: the user closes this form; a list it was opened from hears of it. */
    public void close() {
        SessionManager.getCurrent().remove(parameter.getPageId());
        if (SessionManager.getCurrent().getView(parameter.getParentPageId()) instanceof ListView) {
            ((ListView) SessionManager.getCurrent().getView(parameter.getParentPageId()))
                .fire(plugin -> ((AbstractListPlugin) plugin).billClosedCallBack(new BillClosedCallBackEvent(this)));
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        record(enabled, enable, keys);
    }

    public Boolean isEnabled(String key) {
        return enabled.get(key);
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        record(visible, show, keys);
    }

    /** As on the platform, a key that the form's layout does not declare changes nothing. */
    private void record(Map<String, Boolean> states, Boolean state, String... keys) {
        for (String key : keys) {
            if (controls.containsKey(key)) {
                states.put(key, state);
            }
        }
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    /**
     * Empty in this stub, so a plug-in's call changes nothing here; on the platform it sends the
     * control's current value to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * Only the message text is kept; the detail and the message type are dropped, while the
     * platform shows both in its message box.
     */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
