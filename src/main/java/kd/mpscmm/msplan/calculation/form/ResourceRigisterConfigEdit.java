/*
 * Form plugin behind the resource registration bill. It keeps two grids in step with other data.
 * Choosing a target entity rebuilds the field grid (entryentity) from that entity's metadata. That
 * change is refused while data-source rows or cached resource data exist. The data-source grid
 * (entryentityds) mirrors mrp_resource_dataconfig records whose cgnumber is this bill. Those
 * records are loaded after binding, checked before save or submit, and written back in a
 * transaction after a successful save. Rows deleted from that grid are only collected in the page
 * cache under delIds until that write-back. Filter conditions are edited in a modal form, then
 * stored as JSON and shown as readable text.
 */
package kd.mpscmm.msplan.calculation.form;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.mpscmm.msplan.calculation.enums.EntityFieldTypeEnum;

/**
 * 资源注册配置
 */
public class ResourceRigisterConfigEdit extends AbstractBasePlugIn implements ItemClickListener, BeforeF7SelectListener, CellClickListener {

    /**
     * 目标实体
     */
    private static final String BUSINESSENTITY = "businessentity";
    /**
     * 业务实体分录
     */
    private static final String ENTRYENTITY = "entryentity";
    /**
     * 业务实体库
     */
    private static final String DATABASENTITY = "databasentity";
    /**
     * 意义标识
     */
    private static final String SIGNID = "signid";
    /**
     * 标识名称
     */
    private static final String SIGNNAME = "signname";
    /**
     * 数据类型
     */
    private static final String DATATYPE = "datatype";
    /**
     * 业务数据类型
     */
    private static final String BIZDATATYPE = "bizdatatype";
    /**
     * 默认值
     */
    private static final String DEFAULTVALUE = "defaultvalue";
    /**
     * 基础资料类型
     */
    private static final String SRCTYPE = "srctype";
    /**
     * 资源数据配置表单
     */
    private static final String FORMID="mrp_resourcedata_manager";
    /**
     * 数据源配置
     */
    private static final String MRP_RESOURCE_DATACONFIG="mrp_resource_dataconfig";
    /**
     * 配置数据源
     */
    private static final String BARDATASOURCESETUP="bardatasourcesetup";
    /**
     * 配置索引
     */
    private static final String BARINDEXSETUP="barindexsetup";
    /**
     * 传给资源数据表单的当前单据ID
     */
    private static final String RESOURCENUMID="resourcenumid";
    /**
     * 资源指标配置单据
     */
    private static final String MRP_INDEXCONFIG = "mrp_indexconfig";
    /**
     * 资源配置的字段
     */
    private static final String RESOURCENUM = "resourcenum";
    /**
     * 资源指标配置向表单中要传的参数
     */
    private static final String CUSTPARAM_RESOURCEID ="resourceindexid";
    /**
     * Passed to getEntityList as the parent id of entity designs. The numbers of those designs
     * limit which destination bills the relative-resource F7 offers.
     */
    private static final String BOMEXPAND_ID = "0P89=T3YXR6K";
    /**
     * 相对资源字段
     */
    private static final String RELATIVERESOURCE = "relativeresource";

    private static final String ENTRYENTITYDS = "entryentityds";
    private static final String BILLFIELDTRANSFERDS="billfieldtransferds";
    private static final String FILTERDESCDS="filterdescds";
    private static final String FILTERVALUEDS="filtervalueds";
    private static final String SRCBILLDS="srcbillds";
    /**
     * Column keys for the TableValueSetter in initEntryentityds. Each row array there is
     * positional, so this order must match the values given to vs.addRow: id, number, name,
     * mapping, source bill id, filter JSON, filter text, creator, create time, modifier, modify
     * time. Note that filtervalueds receives the raw filter JSON and filterdescds receives the
     * translated text.
     */
    private static final String[] fields = new String[]{"idds", "numberds", "nameds", "billfieldtransferds", "srcbillds", "filtervalueds", "filterdescds", "createrds", "createdateds", "modifierds", "modifydateds"};

    /** 应用首页表单 */
    private static final String MRP_APPHOME = "mrp_apphome";
    private static final String MPS_APPHOME = "mps_apphome";
    /**
     * Compared with the parent form id in preOpenForm. Only when the form opens from this home
     * page is its caption replaced by the parent's caption.
     */
    private static final String PDM_APPHOME = "pdm_apphome";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The caption must be set on the show parameter here, before the form is built. Forms
        // opened from any other parent keep their own caption.
        if (PDM_APPHOME.equals(formShowParameter.getParentFormId())) { //若从客户端打开 更改资源注册配置描述
            setCaptionByParentCaption(formShowParameter);
        }
    }

    /**
     * registerListener
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册配置数据源 配置索引按钮事件
        this.addItemClickListeners(BARDATASOURCESETUP, BARINDEXSETUP);
        //相对资源字段注册客户端监听
        Optional.ofNullable((BasedataEdit) this.getControl(RELATIVERESOURCE)).ifPresent(f7->f7.addBeforeF7SelectListener(this));
        // Each registration is skipped when getControl returns null, so the listeners depend on
        // which controls the view contains. beforeF7Select tells the three F7 fields apart by
        // property name, so one listener instance serves businessentity, relativeresource and
        // billfieldtransferds.
        BasedataEdit businessentity = (BasedataEdit) this.getView().getControl(BUSINESSENTITY);
        if (businessentity != null) {
            businessentity.addBeforeF7SelectListener(this);
        }
        // Cell clicks on the data-source grid are handled only for the filterdescds column, which
        // opens the condition editor for that row.
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentityds");
        if (entryGrid != null) {
            entryGrid.addCellClickListener(this);
        }
        if (getControl(BILLFIELDTRANSFERDS) != null) {
            BasedataEdit billfieldtransferds = (BasedataEdit) this.getControl(BILLFIELDTRANSFERDS);
            billfieldtransferds.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 不触发事件地还原字段旧值
     */
    public void setOldValue(IFormView view,IDataModel model,DynamicObject propertyValue,String propertyName,Object oldObject)
    {
        // The model and the object are both put in init mode, so writing the old value raises no
        // propertyChanged event. Without it the restore would re-enter propertyChanged and run its
        // checks a second time. When propertyValue is null nothing is written, and only the
        // control is refreshed.
        model.beginInit();
        if(propertyValue != null){
            propertyValue.beginInit();
            propertyValue.set(propertyName,oldObject);
            propertyValue.endInit();
        }
        model.endInit();
        // In init mode the change is not pushed to the client, so the control bound to
        // propertyName is refreshed by hand.
        view.updateView(propertyName);
    }

    /**
     * 字段值变更处理
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 字段名称
        String name = e.getProperty().getName();
        // 改变记录
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is read. For grid fields its row index names the
        // row that the BILLFIELDTRANSFERDS branch updates.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        int row = changeData[0].getRowIndex();
        switch (name) {
            case BUSINESSENTITY:
                if(!this.checkEntityIsNotEmpty()&&!this.checkBillDatasIsNotEmpty()){
                    // Clearing the target entity only disables the entry buttons. The field grid
                    // built for the previous entity is left as it is, and databasentity is not
                    // reset.
                    if (newValue==null) {
                        this.getView().setEnable(Boolean.FALSE, new String[]{"newentry","deleteentry","moveentryup", "moveentrydown"});
                        return;
                    }
                    //修改实体后重新查询分录数据
                    this.getModel().beginInit();
                    // The rebuild runs between beginInit and endInit, so the many setValue calls
                    // made in buildRow do not each raise propertyChanged.
                    this.queryMetaDataInfo();
                    this.getModel().endInit();
                    this.getView().setEnable(Boolean.TRUE, new String[]{"newentry","deleteentry","moveentryup", "moveentrydown"});
                    // Only when the new entity's business app number is pfcs is businesstype set
                    // to 03. For any other app the current businesstype is kept.
                    if(newValue!=null&&newValue instanceof DynamicObject){
                        String appNum = ((DynamicObject) newValue).getString("bizappid.number");
                        if (StringUtils.equals(appNum, "pfcs")) { //理货
                            this.getModel().setValue("businesstype","03");
                        }
                    }
                    return;
                }else {
                    // The refused value is put back without events. The bizChanged flag of
                    // businessentity_id is then cleared, so the restore itself does not count as a
                    // user edit when the page decides whether there are unsaved changes.
                    this.setOldValue(this.getView(),this.getModel(),this.getModel().getDataEntity(),BUSINESSENTITY,oldValue);
                    int ordinal = this.getModel().getProperty("businessentity_id").getOrdinal();
                    this.getModel().getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
                    this.getView().showTipNotification(ResManager.loadKDString("数据源配置不为空，不允许修改目标实体。", "ResourceRigisterConfigEdit_10", "mpscmm-msplan-calculation", new Object[0]));
                }
                break;
            case BILLFIELDTRANSFERDS: //实体标识
                // A new mapping clears the row's filter text and JSON, because the stored filter
                // was built against the previous mapping's source bill. openConditionSet and
                // translateJsonString both read the source bill number from the current mapping.
                this.getModel().setValue(FILTERDESCDS,null,row);
                this.getModel().setValue(FILTERVALUEDS,null,row);

                // The row name follows the mapping's source bill name only while the name is empty
                // or still equals the old source bill name. Example: old source bill A with name
                // A, new source bill B, gives name B. A name the user typed, such as X, is kept.
                String srcbillName = "";
                if(oldValue!=null){
                    DynamicObject oldtransferds = (DynamicObject) oldValue;
                    srcbillName = oldtransferds.getString("srcbill.name");
                }
                String nameds = (String)this.getModel().getValue("nameds",row);

                if(newValue!=null){
                    DynamicObject billfieldtransferds = (DynamicObject) newValue;
                    // srcbillds holds the mapping's source bill id. It is set on every non-null
                    // change, even when the name is not touched.
                    this.getModel().setValue("srcbillds",billfieldtransferds.get("srcbill.id"),row);
                    if(StringUtils.isEmpty(nameds)||StringUtils.equals(nameds,srcbillName)) {
                        this.getModel().setValue("nameds",billfieldtransferds.get("srcbill.name"),row);
                    }
                }else {
                    // When the mapping is cleared, the name is cleared only if it was the
                    // auto-filled source bill name. Names the user typed stay.
                    if (StringUtils.isNotEmpty(nameds)&& StringUtils.equals(nameds,srcbillName)) {
                        this.getModel().setValue("nameds",null,row);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true as soon as one data-source row has a non-empty name or a mapping. A null or
     * empty grid gives false. propertyChanged uses this to decide whether the target entity may
     * still change.
     */
    private boolean checkEntityIsNotEmpty() {
        DynamicObjectCollection entryentityds = this.getModel().getEntryEntity("entryentityds");
        if(entryentityds==null||entryentityds.isEmpty()){
            return false;
        }
        return entryentityds.stream().anyMatch(p -> StringUtils.isNotEmpty(p.getString("nameds"))||p.getDynamicObject("billfieldtransferds")!=null);
    }

    /**
     * 获取资源数据表单的数据缓存
     * @return
     */
    protected boolean checkBillDatasIsNotEmpty(){
        // Reads the billDatas page cache entry as a JSON array of ResourceDataPOJO. It returns
        // true only when the entry is present and parses to a non-empty list; a missing or empty
        // entry gives false.
        String billDatas = this.getPageCache().get("billDatas");
        if (StringUtils.isNotEmpty(billDatas)) {
            List<ResourceDataPOJO> resourceDataPOJOS = JSON.parseArray(billDatas, ResourceDataPOJO.class);
            return !resourceDataPOJOS.isEmpty();
        }
        return false;
    }

    /**
     * 恢复相对字段
     *
     * @param resource 相对资源
     * @param transfer 相对源单
     */
    private void restoreRelativeField(BasedataEdit resource, BasedataEdit transfer) {
        // Captions are reset to the properties' own display names only when the page cache flag is
        // set. The flag is then removed, so a second call does nothing until it is set again.
        if (this.hasCaptionChanged()) {
            resource.setCaption(resource.getProperty().getDisplayName());
            transfer.setCaption(transfer.getProperty().getDisplayName());
            this.getPageCache().remove("updateCaptionFlag");
        }
    }

    /**
     * 判断是否更改了标题
     */
    private Boolean hasCaptionChanged() {
        // Boolean.parseBoolean gives true only for the text true, in any letter case. A missing
        // entry (null) or any other value counts as unchanged.
        return Boolean.parseBoolean(getPageCache().get("updateCaptionFlag"));
    }

    /**
     * 根据实体查询服务期实体信息
     */

    private void  queryMetaDataInfo(){
        // The field grid is cleared first, so rows from a previous target entity never mix with
        // the new ones. This also holds when the new entity's metadata is not found.
        this.getModel().deleteEntryData(ENTRYENTITY);
        // getMainEntityType throws when businessentity is empty. propertyChanged calls this only
        // after checking that the new value is not null.
        MainEntityType dataEntityType = this.getMainEntityType(BUSINESSENTITY);
        if(dataEntityType!=null){
            String alias = dataEntityType.getAlias(); //取实体的别名
            this.getModel().setValue(DATABASENTITY,alias);
            int ordinal = this.getModel().getProperty(DATABASENTITY).getOrdinal();
            // databasentity is derived from the entity, so its bizChanged flag is cleared. Filling
            // it in does not count as a user edit.
            this.getModel().getDataEntity().getDataEntityState().setBizChanged(ordinal, false);
            Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
            this.removeFields(allFields,dataEntityType);
            if (allFields != null && allFields.size()  > 0){
                // All rows are created in one batch, then filled by index in the key order of
                // getAllFields. Row order therefore follows that map's iteration order. An entity
                // with no fields leaves the grid empty.
                this.getModel().batchCreateNewEntryRow(ENTRYENTITY,allFields.size());
                int rowIndex = 0;
                for (String field : allFields.keySet()) {
                    this.buildRow(dataEntityType,rowIndex,field);
                    ++rowIndex;
                }
            }
        }
        this.getView().updateView(DATABASENTITY);
        this.getView().updateView(ENTRYENTITY);
    }
    private void removeFields(Map<String, IDataEntityProperty> allFields,MainEntityType dataEntityType){
        Set<String> fieldSet = null;
        if(fieldSet!=null&&!fieldSet.isEmpty()){
            for(String field:fieldSet){
                allFields.remove(field);
            }
        }
    }
    private void buildRow(MainEntityType dataEntityType, int rowIndex, String signid){
        DynamicProperty findProperty = (DynamicProperty)dataEntityType.findProperty(signid);
        this.getModel().setValue(SIGNID,signid,rowIndex);
        // Fields that belong to an entry are stored with the entry name as a prefix. Example:
        // field qty in entry billentry gives billentry.qty. Header fields keep their bare key.
        if (findProperty.getParent() instanceof EntryType){
            EntryType entry = (EntryType)findProperty.getParent();
            this.getModel().setValue(SIGNID,entry.getName()+'.'+signid,rowIndex);
        }else {
            this.getModel().setValue(SIGNID,signid,rowIndex);
        }
        //获取元数据字段信息标识名称
        LocaleString signName = findProperty.getDisplayName();
        this.getModel().setValue(SIGNNAME,signName,rowIndex);
        Object defaultValue = findProperty.getDefaultValue();
        // The default value is written only when it is not blank. Otherwise the cell keeps
        // whatever value a new row starts with.
        if(StringUtils.isNotBlank(defaultValue)){
            this.getModel().setValue(DEFAULTVALUE,defaultValue,rowIndex);
        }
        // The data type comes from the instanceof chain in getMetaDataFieldType. A property type
        // not listed there yields null, which is written into the cell as is.
        String dataType = ResourceRigisterConfigEdit.getMetaDataFieldType(findProperty);
        this.getModel().setValue(DATATYPE, dataType,rowIndex);
        // bizdatatype is C for text fields, B for org fields, and A for base-data fields; A also
        // records the referenced base entity id in srctype. OrgProp is tested before BasedataProp,
        // so a field matching both gets B and no srctype. Any other type leaves bizdatatype and
        // srctype unset.
        if (findProperty instanceof TextProp){
            this.getModel().setValue(BIZDATATYPE,"C",rowIndex);
        }else if (findProperty instanceof OrgProp){
            this.getModel().setValue(BIZDATATYPE,"B",rowIndex);
        }else if (findProperty instanceof BasedataProp){
            this.getModel().setValue(BIZDATATYPE,"A",rowIndex);
            BasedataProp baseData = (BasedataProp) findProperty;
            String baseEntityId = baseData.getBaseEntityId();
            this.getModel().setValue(SRCTYPE,baseEntityId,rowIndex);
        }

    }

    /**
     * 获取实体的基本信息
     * @param entityname
     * @return
     */
    private MainEntityType getMainEntityType(String entityname){
        // The F7 value's primary key, turned into a string, is the entity id passed to
        // MetadataServiceHelper. An empty field raises a business exception that names the field,
        // instead of returning null.
        DynamicObject entityObject = (DynamicObject)this.getModel().getValue(entityname);
        if (entityObject != null) {
            Object billentityPkValue = entityObject.getPkValue();
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(billentityPkValue.toString());
            return dataEntityType;
        }
        throw new KDBizException(String.format(ResManager.loadKDString("无法修改%s字段，因为它不属于实体F7类型。",
                "ResourceRigisterConfigEdit_20", "mpscmm-msplan-calculation", new Object[0]), entityname));
    }
    /**
     * 绑定数据模型
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // The data-source grid is loaded on every data binding. When no target entity is set, the
        // entry buttons start disabled, matching the rule applied in propertyChanged.
        super.afterBindData(e);
        this.initEntryentityds();
        DynamicObject businessentity = (DynamicObject) this.getModel().getValue(BUSINESSENTITY);
        if (businessentity==null) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"newentry","deleteentry","moveentryup", "moveentrydown"});
        }
    }

    /**
     * 界面加载完成
     *
     * @param e
     */
    @Override
    public void afterLoadData(EventObject e) {
        // 启用 则 配置数据源 配置索引 可用
        if ("1".equals(this.getModel().getValue("enable"))) {
            // Both setup buttons follow the same test: only an enable value of exactly 1 turns
            // them on. Null or any other value disables them.
            this.getView().setEnable(Boolean.TRUE, new String[]{BARDATASOURCESETUP});
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[]{BARDATASOURCESETUP});
        }
        if ("1".equals(this.getModel().getValue("enable"))) {
            this.getView().setEnable(Boolean.TRUE, new String[]{BARINDEXSETUP});
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[]{BARINDEXSETUP});
        }
    }

    private void initEntryentityds(){
        // The id to load from starts at 0. It is replaced by the copyId custom parameter when
        // non-zero, and then by this bill's own primary key when non-zero. Example: copyId 100 on
        // an unsaved bill loads the records of bill 100. Once saved as bill 200, the bill's own
        // records are loaded.
        Long cgnumberId = 0L;
        Long copyId = (Long)this.getView().getFormShowParameter().getCustomParam("copyId");
        if (copyId != null && copyId.longValue() != 0L) {
            cgnumberId = copyId;
        }

        Long id = (Long)this.getModel().getDataEntity().getPkValue();
        if (id != null && id.longValue() != 0L) {
            cgnumberId = id;
        }

        EntryGrid entryentityds = (EntryGrid)this.getView().getControl("entryentityds");
        if (entryentityds == null) {
            return;
        }
        // A new bill that is not a copy has no id to load from, so the grid is left untouched.
        if (cgnumberId.longValue() == 0L) {
            return;
        }
        // The grid is cleared before reloading, so calling this again, as afterDoOperation does,
        // does not duplicate rows.
        this.getModel().deleteEntryData("entryentityds");
        QFilter cgnumberfilter = new QFilter("cgnumber", "=", cgnumberId);
        // Records are read ordered by number, which sets the grid's row order. The mapping's
        // source bill id and number are fetched with them so the filter text can be built without
        // another query.
        DynamicObjectCollection resourceDataconfig = QueryServiceHelper.query("mrp_resource_dataconfig", "id,number,name,billfieldtransfer,billfieldtransfer.srcbill.id,billfieldtransfer.srcbill.number,filter_tag,creator.id,createtime,modifier.id,modifytime", new QFilter[]{cgnumberfilter}, "number");
        if (resourceDataconfig != null && !resourceDataconfig.isEmpty()) {
            // Rows are collected in a TableValueSetter and created in one batch inside beginInit
            // and endInit. Loading therefore raises no per-cell change events.
            AbstractFormDataModel model = (AbstractFormDataModel)entryentityds.getModel();
            TableValueSetter vs = new TableValueSetter(fields);
            model.beginInit();
            for (DynamicObject dynamicObject : resourceDataconfig) {
                Long idds = dynamicObject.getLong("id");
                String number = dynamicObject.getString("number");
                String name = dynamicObject.getString("name");
                Long billfieldtransfer = dynamicObject.getLong("billfieldtransfer");
                String filter = dynamicObject.getString("filter_tag");
                String srcbillId = dynamicObject.getString("billfieldtransfer.srcbill.id");
                String srcbillNumber = dynamicObject.getString("billfieldtransfer.srcbill.number");
                Long creator = dynamicObject.getLong("creator.id");
                Date createtime = dynamicObject.getDate("createtime");
                Long modifier = dynamicObject.getLong("modifier.id");
                Date modifytime = dynamicObject.getDate("modifytime");
                // A record never modified has no modifier or modify time, so the creator and
                // create time are shown in their place.
                if (modifier == null || modifier == 0L) {
                    modifier = creator;
                }

                if (modifytime == null) {
                    modifytime = createtime;
                }

                // 复制时作为新数据源，重新取编码并清空创建信息
                if (copyId != null && copyId != 0L) {
                    idds = 0L;
                    number = this.getDataSourceNumber();
                    creator = 0L;
                    createtime = new Date();
                    modifier = 0L;
                    modifytime = new Date();
                }

                // filter_tag fills both the raw filter JSON column and, via translateJsonString
                // with the source bill number, the readable text column. If either is blank, the
                // text is null.
                vs.addRow(new Object[]{idds, number, name, billfieldtransfer, srcbillId, filter, this.translateJsonString(filter, srcbillNumber), creator, createtime, modifier, modifytime});
            }

            model.batchCreateNewEntryRow("entryentityds", vs);
            model.endInit();
            // Loading saved records is not a user edit, so the model is marked unchanged. Without
            // this the page would report unsaved changes right after opening.
            this.getModel().setDataChanged(false);
            this.getView().updateView("entryentityds");
        }
    }

    @Override
    public void cellClick(CellClickEvent e) {
        String fieldKey = e.getFieldKey();
        int row = e.getRow();
        // Only the filter text column opens the condition editor. A row must have a mapping first,
        // because the editor needs its source bill number.
        if (FILTERDESCDS.equals(fieldKey)) {
            DynamicObject bill = (DynamicObject)this.getModel().getValue(BILLFIELDTRANSFERDS, row);
            if (bill == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先填写实体字段映射编码。", "ResourceRigisterConfigEdit_9", "mpscmm-msplan-calculation", new Object[0]));
            } else {
                this.openConditionSet(row, bill);
            }
        }

    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    private void openConditionSet(int row,DynamicObject bill) {
        FormShowParameter fsp = new FormShowParameter();
        // The editor opens as a modal. Its close callback id, conditionsetcallback, is the one
        // closedCallBack checks for.
        fsp.setFormId("mrp_getdatacondition_set");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "conditionsetcallback"));
        Map<String, Object> params = new HashMap<>(16);
        // The editor receives the current filter JSON, the source bill number, the bill status and
        // the row index. The row index comes back in the returned data, so the result is written
        // to the row that opened it.
        Object filterds = getModel().getValue(FILTERVALUEDS, row);
        String status = (String) getModel().getValue("status");
        if (bill != null) {
            String number = bill.getString("srcbill.number");
            params.put("number", number);
        }

        params.put("filter", filterds);
        params.put("row", row);
        params.put("status", status);

        fsp.setCustomParams(params);
        this.getView().showForm(fsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if ("conditionsetcallback".equals(event.getActionId())) {
            // Null return data leaves the row unchanged. Otherwise the map must hold filter,
            // number and row. The row is unboxed from an Integer, so a missing row entry would
            // fail here.
            Map<String, Object> data = (Map)event.getReturnData();
            if (data != null) {
                String filter = (String)data.get("filter");
                String number = (String)data.get("number");
                int row = (Integer)data.get("row");
                // The text is rebuilt from the returned filter and number. The JSON and the text
                // columns are then written to the same row.
                String filterDesc = this.translateJsonString(filter, number);
                getModel().setValue(FILTERVALUEDS, filter, row);
                getModel().setValue(FILTERDESCDS, filterDesc, row);
            }
        }
    }

    protected String translateJsonString(String filters, String number) {
        // Returns null when either the filter JSON or the entity number is blank. Callers write
        // that null into the text column.
        if (!StringUtils.isBlank(filters) && !StringUtils.isBlank(number)) {
            // The JSON is turned back into a FilterCondition. convertFilterCondition then changes
            // formula rows of this object in place, before FilterBuilder receives it.
            FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(filters, FilterCondition.class);
            MainEntityType mainType = MetadataServiceHelper.getDataEntityType(number);
            String filterStr = this.convertFilterCondition(filterCondition, mainType);
            FilterBuilder fb = new FilterBuilder(mainType, filterCondition, false);
            UserService userService = new UserService();
            fb.setUserService(userService);
            fb.buildFilter(false);
            // Text longer than 2000 characters is cut to its first 1990 characters plus three
            // dots. Example: a 2500-character text becomes 1993 characters.
            if (filterStr.length() > 2000) {
                filterStr = filterStr.substring(0, 1990);
                filterStr = filterStr + "...";
            }

            return filterStr;
        } else {
            return null;
        }
    }

    protected String convertFilterCondition(FilterCondition filterCondition, MainEntityType mainType) {
        // Each filter row is rendered separately and joined with a localized or or and. The row
        // counter is compared with the total so the last row gets no joining word.
        List<SimpleFilterRow> simpleFilterRows = filterCondition.getFilterRow();
        Iterator<SimpleFilterRow> simpleFilterRowIterator = simpleFilterRows.iterator();
        StringBuilder filterStr = new StringBuilder();
        List<SimpleFilterRow> filterRow = new ArrayList<>(16);
        FilterCondition fc = new FilterCondition();
        int row = 1;
        int size = simpleFilterRows.size();
        while (simpleFilterRowIterator.hasNext()) {
            SimpleFilterRow simpleFilterRow = simpleFilterRowIterator.next();
            String leftBracket = simpleFilterRow.getLeftBracket();
            String rightBracket = simpleFilterRow.getRightBracket();
            // The row's brackets are removed while it is built as a one-row condition, and added
            // by hand around its text instead. They are put back on the row before the next
            // iteration.
            simpleFilterRow.setLeftBracket("");
            simpleFilterRow.setRightBracket("");
            String logicDesc = "";
            String logic = simpleFilterRow.getLogic();
            // Logic value 1 renders as or. Any other value, including null, renders as and. The
            // word is the logic of the current row and is placed after it.
            if ("1".equals(logic)) {
                logicDesc = ResManager.loadKDString("或者", "ResourceRigisterConfigEdit_14", "mpscmm-msplan-calculation", new Object[0]);
            } else {
                logicDesc = ResManager.loadKDString("并且", "ResourceRigisterConfigEdit_15", "mpscmm-msplan-calculation", new Object[0]);
            }

            String fieldName = simpleFilterRow.getFieldName();
            List<FilterValue> filterValues = simpleFilterRow.getValue();
            UserService userService = new UserService();
            // A row is treated as a formula only when its field name ends with _mmc_formula and it
            // has at least one value. Every other row is rendered by the platform's FilterBuilder
            // from a condition holding that row alone.
            if (!fieldName.endsWith("_mmc_formula") || filterValues == null || filterValues.isEmpty()) {
                filterRow.add(simpleFilterRow);
                fc.setFilterRow(filterRow);
                FilterBuilder fb = new FilterBuilder(mainType, fc, false);
                fb.setUserService(userService);
                fb.buildFilter(false);
                filterRow.clear();
                if (size == row) {
                    filterStr.append(leftBracket).append(fb.getFilterString().trim()).append(rightBracket).append(' ');
                } else {
                    filterStr.append(leftBracket).append(fb.getFilterString().trim()).append(rightBracket).append(logicDesc).append(' ');
                }
            } else {
                // 计算公式条件：把公式中的字段标识替换为显示名称
                String value = filterValues.get(0).getValue() == null ? "" : (String)filterValues.get(0).getValue();
                // The suffix is removed to get the field key. The quoted @this placeholder is
                // replaced by it. Example: field qty_mmc_formula with value "@this" > 5 becomes
                // qty > 5.
                fieldName = fieldName.replaceAll("_mmc_formula", "");
                if (value.contains("@this")) {
                    value = value.replaceAll("\"@this\"", fieldName);
                }

                // Runs of whitespace become one space so that split on a single space yields clean
                // words. The field key and the localized word for formula are put in front.
                // Example: qty > 5 becomes qty, the formula word, qty > 5.
                value = value.replaceAll("\\s+", " ");
                value = fieldName.concat(" ").concat(ResManager.loadKDString("计算公式", "ResourceRigisterConfigEdit_16", "mpscmm-msplan-calculation", new Object[0])).concat(" ").concat(value);
                filterStr.append(leftBracket);
                if (value.length() > 0) {
                    String[] words = value.split(" ");
                    // Each word that is a property key of the entity is shown by that property's
                    // display name. Operators, numbers and unknown words are copied as they are,
                    // each followed by a space.
                    for (String str : words) {
                        DynamicProperty dynamicProperty = mainType.getProperty(str);
                        if (dynamicProperty != null && dynamicProperty.getDisplayName() != null) {
                            String displayName = dynamicProperty.getDisplayName().toString();
                            filterStr.append(displayName).append(' ');
                        } else {
                            filterStr.append(str).append(' ');
                        }
                    }
                }

                if (size == row) {
                    filterStr.append(rightBracket).append(' ');
                } else {
                    filterStr.append(rightBracket).append(' ').append(logicDesc).append(' ');
                }

                // The row in the caller's condition is rewritten: compare type 37, the field name
                // without its suffix, and an empty value list. This change stays in the
                // FilterCondition that translateJsonString holds.
                simpleFilterRow.setCompareType("37");
                simpleFilterRow.setFieldName(fieldName);
                simpleFilterRow.setValue(new ArrayList<>(0));
            }

            simpleFilterRow.setLeftBracket(leftBracket);
            simpleFilterRow.setRightBracket(rightBracket);
            ++row;
        }

        return filterStr.toString();
    }

    /**
     * Runs before save and submit. Rows are split by whether they already point to a saved record,
     * because new and existing numbers need different uniqueness checks. The first failing check
     * shows a tip, cancels the operation and returns.
     */
    private void validateResourceData(BeforeDoOperationEventArgs e) {
        DynamicObjectCollection entryentityds = this.getModel().getEntryEntity("entryentityds");
        if (entryentityds != null && !entryentityds.isEmpty()) {
            Set<Long> entryIds = new HashSet<>(16);
            List<String> numbers = new ArrayList<>(16);
            List<String> addNumbers = new ArrayList<>(16);
            List<String> updateNumbers = new ArrayList<>(16);

            for (DynamicObject entryentity : entryentityds) {
                Long idds = entryentity.getLong("idds.id");
                String numberds = entryentity.getString("numberds");
                if (idds != 0L) {
                    entryIds.add(idds);
                    updateNumbers.add(numberds);
                } else {
                    addNumbers.add(numberds);
                }

                numbers.add(numberds);
            }

            if (!numbers.isEmpty()) {
                // Numbers repeated inside the grid are found by counting. Example: D1, D2, D1
                // gives the list [D1]. Collectors.groupingBy rejects a null key, so every row
                // needs a non-null number here.
                List<String> resultList = numbers.stream().collect(Collectors.groupingBy(m -> m, Collectors.counting()))
                        .entrySet().stream().filter(entry -> entry.getValue() > 1L)
                        .map(Map.Entry::getKey).collect(Collectors.toList());
                if (!resultList.isEmpty()) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("%s：数据源编码存在重复。", "ResourceRigisterConfigEdit_17", "mmc-mrp-formplugin", new Object[0]), resultList));
                    e.setCancel(true);
                    return;
                }
            }

            QFilter numberfilter;
            DynamicObjectCollection resources;
            if (!addNumbers.isEmpty()) {
                // A new row's number must not exist in any mrp_resource_dataconfig record,
                // whichever bill the record belongs to.
                numberfilter = new QFilter("number", "in", addNumbers);
                resources = QueryServiceHelper.query("mrp_resource_dataconfig", "number", new QFilter[]{numberfilter});
                if (resources != null && !resources.isEmpty()) {
                    List<String> addList = resources.stream().map(m -> m.getString("number")).collect(Collectors.toList());
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("%s：数据源编码已经存在。", "ResourceRigisterConfigEdit_18", "mpscmm-msplan-calculation", new Object[0]), addList));
                    e.setCancel(true);
                    return;
                }
            }

            if (!updateNumbers.isEmpty()) {
                numberfilter = new QFilter("number", "in", updateNumbers);
                // An existing row's number may match only records listed in this grid. Two rows of
                // the same bill that swap numbers therefore pass. A number held by another bill's
                // record fails.
                numberfilter.and(new QFilter("id", "not in", entryIds));
                resources = QueryServiceHelper.query("mrp_resource_dataconfig", "id,number", new QFilter[]{numberfilter});
                if (resources != null && !resources.isEmpty()) {
                    List<String> updateList = resources.stream().map(m -> m.getString("number")).collect(Collectors.toList());
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("%s：数据源编码已经存在。", "ResourceRigisterConfigEdit_18", "mpscmm-msplan-calculation", new Object[0]), updateList));
                    e.setCancel(true);
                    return;
                }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate opr = (FormOperate)e.getSource();
        String key = opr.getOperateKey();
        // Save and submit are checked here. Delete also removes the bill's data-source records,
        // and that happens in this before-operation step.
        if ("save".equals(key) || "submit".equals(key)) {
            this.validateResourceData(e);
        } else if ("delete".equals(key)) {
            // Only a saved bill has data-source records. If any of them is referenced elsewhere,
            // the delete is cancelled with the reference message. Otherwise all of them are
            // deleted at once, before the bill's own delete runs.
            Long id = (Long)this.getModel().getDataEntity().getPkValue();
            if (id != null && id != 0L) {
                QFilter cgnumberfilter = new QFilter("cgnumber", "=", id);
                DynamicObjectCollection resourceDataconfigs = QueryServiceHelper.query("mrp_resource_dataconfig", "id,number", new QFilter[]{cgnumberfilter});
                if (resourceDataconfigs != null && !resourceDataconfigs.isEmpty()) {
                    Map<Object, String> mapObj = resourceDataconfigs.stream().collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getString("number")));
                    String message = this.baseDataCheckRefrence(mapObj);
                    if (StringUtils.isNotEmpty(message)) {
                        this.getView().showTipNotification(message);
                        e.setCancel(true);
                    } else {
                        DeleteServiceHelper.delete("mrp_resource_dataconfig", new QFilter[]{cgnumberfilter});
                    }
                }
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if (("save".equals(e.getOperateKey()) || "submit".equals(e.getOperateKey())) && e.getOperationResult().isSuccess()) {
            // Sync runs in its own required transaction after a successful save. On failure the
            // message is shown and these writes are marked for rollback, and the exception is not
            // rethrown. The grid then keeps the user's rows and copyId, and is not reloaded.
            try (TXHandle txHandle = TX.required()) {
                try {
                    this.syncResourceDataconfigData();
                } catch (Exception ex) {
                    this.getView().showMessage(ex.getMessage(), ex.getMessage(), MessageTypes.Default);
                    txHandle.setRollback(true);
                    return;
                }
            }

            // copyId is removed before reloading. Otherwise initEntryentityds would treat the
            // saved rows as a copy again, giving them id 0 and fresh numbers.
            this.getView().getFormShowParameter().getCustomParams().remove("copyId");
            // The grid is reloaded, so rows added in this save now show the ids and create data
            // the save assigned.
            this.initEntryentityds();
        }

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Every row added to the data-source grid gets a code-rule number when its number is
        // empty. Rows that already carry a number keep it.
        super.afterAddRow(e);
        EntryProp prop = e.getEntryProp();
        String key = prop.getName();
        if ("entryentityds".equals(key)) {
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();

            for (RowDataEntity rowData : rowDataEntities) {
                int row = rowData.getRowIndex();
                String numberds = (String)this.getModel().getValue("numberds", row);
                if (StringUtils.isEmpty(numberds)) {
                    this.getModel().setValue("numberds", this.getDataSourceNumber(), row);
                }
            }
        }

    }

    protected String getDataSourceNumber() {
        try {
            // The number comes from the code rule of mrp_resource_dataconfig, applied to a blank
            // new object. On failure an error is shown and an empty string is returned. Two rows
            // left empty this way then fail the duplicate check when saving.
            return CodeRuleServiceHelper.getNumber("mrp_resource_dataconfig", BusinessDataServiceHelper.newDynamicObject("mrp_resource_dataconfig"), (String)null);
        } catch (Exception ex) {
            this.getView().showErrorNotification(ex.getMessage());
            return "";
        }
    }

    private void syncResourceDataconfigData() {
        DynamicObjectCollection entryentityds = this.getModel().getEntryEntity("entryentityds");
        if (entryentityds != null && !entryentityds.isEmpty()) {
            List<DynamicObject> addDynamicObject = new ArrayList<>(16);
            List<DynamicObject> updateDynamicObject = new ArrayList<>(16);
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            QFilter cgnumberfilter = new QFilter("cgnumber", "=", pkValue);
            // Existing records of this bill are loaded once and keyed by primary key, so each grid
            // row finds its record by id. A row whose id is not among them is neither updated nor
            // added.
            Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper.loadFromCache("mrp_resource_dataconfig", "id,number,name,billfieldtransfer,sourcetype,filter_tag,modifier,modifytime,status", new QFilter[]{cgnumberfilter});

            for (DynamicObject entryentity : entryentityds) {
                Long idds = entryentity.getLong("idds.id");
                String numberds = entryentity.getString("numberds");
                String nameds = entryentity.getString("nameds");
                DynamicObject billfieldtransferds = entryentity.getDynamicObject("billfieldtransferds");
                String filterds = entryentity.getString(FILTERVALUEDS);
                // Only fields that differ from the stored record are written. Any difference sets
                // status C and queues the record for update. An unchanged record is not saved at
                // all.
                if (idds != null && idds != 0L) {
                    DynamicObject dynamicObject = dataMap.get(idds);
                    if (dynamicObject != null) {
                        String number = dynamicObject.getString("number");
                        String name = dynamicObject.getString("name");
                        DynamicObject billfieldtransfer = dynamicObject.getDynamicObject("billfieldtransfer");
                        String filter_tag = dynamicObject.getString("filter_tag");
                        boolean isChange = false;
                        if (!Objects.equals(number, numberds)) {
                            dynamicObject.set("number", numberds);
                            isChange = true;
                        }

                        if (!Objects.equals(name, nameds)) {
                            dynamicObject.set("name", nameds);
                            isChange = true;
                        }

                        // The mapping is written whenever its id differs from the stored one, also
                        // when it is newly set or cleared.
                        if (!Objects.equals(billfieldtransfer == null ? null : billfieldtransfer.getPkValue(), billfieldtransferds == null ? null : billfieldtransferds.getPkValue())) {
                            dynamicObject.set("billfieldtransfer", billfieldtransferds);
                            isChange = true;
                        }

                        if (!Objects.equals(filter_tag, filterds)) {
                            dynamicObject.set("filter_tag", filterds);
                            isChange = true;
                        }

                        if (isChange) {
                            dynamicObject.set("status", "C");
                            updateDynamicObject.add(dynamicObject);
                        }
                    }
                } else {
                    // A row without an id becomes a new record tied to this bill. It gets enable
                    // 1, status C, the current user as creator and the current time. sourcetype is
                    // the form's app id, or mrp when that is blank.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("mrp_resource_dataconfig");
                    dynamicObject.set("number", numberds);
                    dynamicObject.set("name", nameds);
                    dynamicObject.set("cgnumber", this.getModel().getDataEntity());
                    dynamicObject.set("billfieldtransfer", billfieldtransferds);
                    dynamicObject.set("filter_tag", filterds);
                    dynamicObject.set("enable", "1");
                    dynamicObject.set("status", "C");
                    String appId = "mrp";
                    if (StringUtils.isNotBlank(this.getView().getFormShowParameter().getAppId())) {
                        appId = this.getView().getFormShowParameter().getAppId();
                    }

                    dynamicObject.set("sourcetype", appId);
                    dynamicObject.set("creator", RequestContext.get().getCurrUserId());
                    dynamicObject.set("createtime", Calendar.getInstance().getTime());
                    addDynamicObject.add(dynamicObject);
                }
            }

            // New records are saved before existing ones are updated. Both calls run inside the
            // transaction opened in afterDoOperation.
            if (!addDynamicObject.isEmpty()) {
                SaveServiceHelper.save(addDynamicObject.toArray(new DynamicObject[0]), OperateOption.create());
            }

            if (!updateDynamicObject.isEmpty()) {
                SaveServiceHelper.update(updateDynamicObject.toArray(new DynamicObject[0]), OperateOption.create());
            }
        }

        // 删除分录时记录在缓存中的数据源
        String idsStr = this.getPageCache().get("delIds");
        if (StringUtils.isNotEmpty(idsStr)) {
            Set<Object> delIds = (Set)SerializationUtils.fromJsonString(idsStr, HashSet.class);
            if (delIds != null && !delIds.isEmpty()) {
                QFilter qFilter = new QFilter("id", "in", delIds);
                DeleteServiceHelper.delete("mrp_resource_dataconfig", new QFilter[]{qFilter});
            }

            this.getPageCache().remove("delIds");
        }

    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // Only rows that point to a saved record are checked and tracked. Rows added but never
        // saved have no record, so they are just removed from the grid.
        int[] rows = e.getRowIndexs();
        Map<Object, String> mapObj = new HashMap<>(16);

        for (int row : rows) {
            DynamicObject dynamicObject = (DynamicObject)this.getModel().getValue("idds", row);
            if (dynamicObject != null) {
                mapObj.put(dynamicObject.getPkValue(), (String)this.getModel().getValue("numberds", row));
            }
        }

        // If any selected row's record is referenced, the whole deletion is cancelled, including
        // rows that are not referenced.
        String message = this.baseDataCheckRefrence(mapObj);
        if (StringUtils.isNotEmpty(message)) {
            this.getView().showTipNotification(message);
            e.setCancel(true);
        } else {
            // Ids pile up in the page cache as a JSON set across several row deletions, so a
            // duplicate id is kept once. syncResourceDataconfigData reads the set and clears it.
            Set<Object> delIds = null;
            String idsStr = this.getPageCache().get("delIds");
            if (StringUtils.isNotEmpty(idsStr)) {
                delIds = (Set)SerializationUtils.fromJsonString(idsStr, HashSet.class);
            }

            if (delIds == null) {
                delIds = new HashSet<>(16);
            }

            if (!mapObj.isEmpty()) {
                delIds.addAll(mapObj.keySet());
            }

            this.getPageCache().put("delIds", SerializationUtils.toJsonString(delIds));
        }

    }

    protected String baseDataCheckRefrence(Map<Object, String> objmap) {
        // Returns null for a null or empty map, an empty string when nothing is referenced, and
        // otherwise one message per referenced id joined together. Callers treat both null and
        // empty as allowed.
        if (objmap != null && !objmap.isEmpty()) {
            BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
            checker.setDraftValidReference(true);
            BasedataEntityType entityType = (BasedataEntityType)EntityMetadataCache.getDataEntityType("mrp_resource_dataconfig");
            Map<Object, BaseDataCheckRefrenceResult> map = checker.checkRef(entityType, objmap.keySet().toArray());
            StringBuilder message = new StringBuilder();

            for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : map.entrySet()) {
                BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
                // The referencing entity's display name names the bill. The field starts as the
                // raw column name and is replaced by the display name of the first field whose
                // alias matches that column. For multi-value base-data fields, the column must be
                // fbasedataid and the field alias must equal the referencing table.
                MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                String billName = refMainType.getDisplayName().toString();
                String fieldName = refrenceResult.getRefenceKey().getRefCol();

                for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                    if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                        fieldName = ((IFieldHandle)property).getDisplayName().toString();
                        break;
                    }

                    if (property instanceof MulBasedataProp && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid") && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), property.getAlias())) {
                        fieldName = property.getDisplayName().toString();
                        break;
                    }
                }

                String str = String.format(ResManager.loadKDString("“%1s”：存在引用不能被删除，“%2s”的字段“%3s”引用了此数据。", "ResourceRigisterConfigEdit_19", "mmc-mrp-formplugin", new Object[0]), objmap.get(entry.getKey()), billName, fieldName);
                message.append(str);
            }

            return message.toString();
        } else {
            return null;
        }
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        // The item key is lower-cased before comparing, so differences in letter case do not keep
        // the buttons from working.
        String itemKey = e.getItemKey().toLowerCase();
        if ("bardatasourcesetup".equals(itemKey)) {
            //配置数据源按钮事件
            this.dataSourceSetUp();
        }else if("barindexsetup".equals(itemKey))
        {   //配置索引按钮事件
            this.dataindexSetUp();
        }
    }

    //配置数据源业务
    private void dataSourceSetUp(){
        //先判断是已存储了数据，然后弹出资源数据表单
        boolean saved = this.checkDataStatus();
        // The data-source form opens in a new main tab and receives the bill id as a string custom
        // parameter. An unsaved bill raises a business exception, which the user sees as a
        // message.
        if(saved){
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(FORMID);
            Long resourceId = (Long) getModel().getValue("id");
            showParameter.setCustomParam(RESOURCENUMID,String.valueOf(resourceId));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }else{
            throw new KDBizException(ResManager.loadKDString("未保存的资源注册配置数据无法进行数据源配置。", "ResourceRigisterConfigEdit_4", "mpscmm-msplan-calculation", new Object[0]));
        }
    }

    //配置索引业务
    private void dataindexSetUp() {
        boolean saved = checkDataStatus();
        if (saved) {
            // The index list is filtered by resourcenum equal to this bill's id. The same id is
            // also passed as a Long custom parameter, unlike the string passed by dataSourceSetUp.
            Long resourceId = (Long) getModel().getValue("id");
            ListShowParameter fsp = new ListShowParameter();
            fsp.setBillFormId(MRP_INDEXCONFIG);
            fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            QFilter filter = new QFilter(RESOURCENUM, "=", resourceId);
            ListFilterParameter listFilter = new ListFilterParameter();
            listFilter.setFilter(filter);
            fsp.setListFilterParameter(listFilter);
            //将配置数据源所选单据的id通过CustomParam传给资源索引配置列表
            fsp.setCustomParam(CUSTPARAM_RESOURCEID, resourceId);
            this.getView().showForm(fsp);
        } else {
            throw new KDBizException(ResManager.loadKDString("未保存的资源注册配置数据不可进行索引配置。", "ResourceRigisterConfigEdit_5", "mpscmm-msplan-calculation", new Object[0]));
        }
    }
    private boolean checkDataStatus() {
        Object id = this.getModel().getValue("id");
        // The bill counts as saved when its id is not null and its string form is not 0. A new
        // bill's zero id therefore blocks both setup buttons.
        if (id!=null && !"0".equals(id.toString()) ) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 实体字段映射按目标实体过滤，相对资源按匹配维度过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // 字段名称
        String key = e.getProperty().getName();
        // Mapping F7 lists only mappings whose destination bill is the current target entity. With
        // no target entity, no filter is added and every mapping is listed.
        if(BILLFIELDTRANSFERDS.equals(key)){
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            DynamicObject businessentity = (DynamicObject) this.getModel().getValue(BUSINESSENTITY);
            if (businessentity != null) {
                QFilter filter = new QFilter("destbill.id", "=", businessentity.getPkValue());
                showParameter.getListFilterParameter().setFilter(filter);
            }
        } else if (RELATIVERESOURCE.equals(key)) {
            this.beforeRelativeMatchDimensionSelect(e);
        }
    }

    /**  相对资源数据过滤
     * @param e
     */
    private void beforeRelativeMatchDimensionSelect(BeforeF7SelectEvent e) {
        ListShowParameter listShowParameter = (ListShowParameter)e.getFormShowParameter();
        List<QFilter> filters = new ArrayList<>(16);
        // Relative-resource choices are limited in three ways. The destination bill number must be
        // one of the entity numbers under BOMEXPAND_ID, ismatchdim must be 1, and, when a target
        // entity is set, the source bill must be that entity.
        List<String> destlist = this.getEntityList(BOMEXPAND_ID);
        QFilter destFilter = new QFilter("destbill.number", "in", destlist);
        QFilter ismatchdim = new QFilter("ismatchdim", "=", "1");
        filters.add(destFilter);
        filters.add(ismatchdim);
        DynamicObject businessentity = (DynamicObject)this.getModel().getValue(BUSINESSENTITY);
        if (businessentity != null) {
            filters.add(new QFilter("srcbill.id", "=", businessentity.getPkValue()));
        }

        listShowParameter.getListFilterParameter().setQFilters(filters);
    }
    private List<String> getEntityList(String typeId) {
        // Reads the numbers of entity designs whose parent id equals typeId from the metadata
        // database. The result is empty when none match. The DataSet is closed by
        // try-with-resources even if reading fails.
        String oql = "select fnumber from T_META_ENTITYDESIGN where fparentid = '" + typeId + "'";
        try (DataSet dataSet = DB.queryDataSet(ResourceRigisterConfigEdit.class.getName(), DBRoute.meta, oql)) {
            List<String> list = new ArrayList<>(16);

            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                String number = (String)row.get("fnumber");
                list.add(number);
            }

            return list;
        }
    }

    /**
     * 从客户打开 更改资源注册配置描述
     *
     * @param formShowParameter 表单参数
     */
    private void setCaptionByParentCaption(FormShowParameter formShowParameter) {
        // 若父表单为空直接返回
        IFormView parentView = SessionManager.getCurrent().getView(formShowParameter.getParentPageId());
        if(parentView  == null) {
            return;
        }
        // 若标题为空，直接返回
        String caption = parentView.getFormShowParameter().getCaption();
        if(StringUtils.isEmpty(caption)) {
            return;
        }
        // 更改标题
        formShowParameter.setCaption(caption);
    }

    public static String getMetaDataFieldType(DynamicProperty dynamicProperty){
        //元数据类型
        String typeName = null;
        // The chain stops at the first matching instanceof. So when one property class extends
        // another, the subtype must come earlier to get its own name. Types not listed return
        // null.
        if (dynamicProperty instanceof TimeProp){
            typeName = EntityFieldTypeEnum.getName(TimeProp.class);
        }else if (dynamicProperty instanceof LargeTextProp){
            typeName = EntityFieldTypeEnum.getName(LargeTextProp.class);
        }else if (dynamicProperty instanceof MuliLangTextProp){
            typeName = EntityFieldTypeEnum.getName(MuliLangTextProp.class);
        }else if (dynamicProperty instanceof TextAreaProp){
            typeName = EntityFieldTypeEnum.getName(TextAreaProp.class);
        }else if (dynamicProperty instanceof TextProp){
            typeName = EntityFieldTypeEnum.getName(TextProp.class);
        }else if (dynamicProperty instanceof BigIntProp){
            typeName = EntityFieldTypeEnum.getName(BigIntProp.class);
        }else if (dynamicProperty instanceof IntegerProp){
            typeName = EntityFieldTypeEnum.getName(IntegerProp.class);
        }else if (dynamicProperty instanceof PriceProp){
            typeName = EntityFieldTypeEnum.getName(PriceProp.class);
        }else if (dynamicProperty instanceof DateTimeProp){
            typeName = EntityFieldTypeEnum.getName(DateTimeProp.class);
        }else if (dynamicProperty instanceof QtyProp){
            typeName = EntityFieldTypeEnum.getName(QtyProp.class);
        }else if (dynamicProperty instanceof BooleanProp){
            typeName = EntityFieldTypeEnum.getName(BooleanProp.class);
        }else if (dynamicProperty instanceof CreaterProp){
            typeName = EntityFieldTypeEnum.getName(CreaterProp.class);
        }else if (dynamicProperty instanceof ModifierProp){
            typeName = EntityFieldTypeEnum.getName(ModifierProp.class);
        }else if (dynamicProperty instanceof MainOrgProp){
            typeName = EntityFieldTypeEnum.getName(MainOrgProp.class);
        }else if (dynamicProperty instanceof OrgProp){
            typeName = EntityFieldTypeEnum.getName(OrgProp.class);
        }else if (dynamicProperty instanceof MaterielProp){
            typeName = EntityFieldTypeEnum.getName(MaterielProp.class);
        }else if (dynamicProperty instanceof GroupProp){
            typeName = EntityFieldTypeEnum.getName(GroupProp.class);
        }else if (dynamicProperty instanceof FlexProp){
            typeName = EntityFieldTypeEnum.getName(FlexProp.class);
        }else if (dynamicProperty instanceof UserProp){
            typeName = EntityFieldTypeEnum.getName(UserProp.class);
        }else if (dynamicProperty instanceof BasedataProp){
            typeName = EntityFieldTypeEnum.getName(BasedataProp.class);
        }else if (dynamicProperty instanceof ItemClassTypeProp){
            typeName = EntityFieldTypeEnum.getName(ItemClassTypeProp.class);
        }else if (dynamicProperty instanceof ComboProp){
            typeName = EntityFieldTypeEnum.getName(ComboProp.class);
        }else if (dynamicProperty instanceof DecimalProp){
            typeName = EntityFieldTypeEnum.getName(DecimalProp.class);
        }
        return typeName;
    }
}
