/*
 * Blocks deleting the selected list rows while calculation-parameter rows in
 * mrp_resource_dataconfig that point at them through cgnumber are themselves referenced elsewhere.
 * When such parameter rows exist but nothing references them, they are deleted first so the list
 * delete can go on. baseDataCheckRefrence turns the platform's reference check into a readable
 * message naming the referencing bill and field. An empty message is what lets the delete proceed.
 */
package kd.mpscmm.msplan.calculation.form;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * @description: 资源清单、负荷清单列表插件
 */
public class ResourceRegisterListPlugin extends AbstractListPlugin {
    private static final String MRP_RESOURCE_DATACONFIG = "mrp_resource_dataconfig";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate opr = (FormOperate) e.getSource();
        String key = opr.getOperateKey();
        // 只对删除操作处理
        if ("delete".equals(key)) {
            //校验是否被引用
            // 1.取到当前需要删除的数据
            ListSelectedRowCollection listSelect = e.getListSelectedData();
            // The selected rows are reduced to their primary keys, which drive the cgnumber
            // filter.
            Set<Object> pkValueSet = listSelect.stream()
                    .map(ListSelectedRow::getPrimaryKeyValue)
                    .collect(Collectors.toSet());
            //2.查询被引用
            QFilter cgnumberfilter = new QFilter("cgnumber", "in", pkValueSet);
            // Only id and number are fetched. The id feeds the reference check, and the number
            // names the row in the message.
            DynamicObjectCollection resourceDataconfigs = QueryServiceHelper.query(MRP_RESOURCE_DATACONFIG, "id,number", new QFilter[]{cgnumberfilter});
            // With no linked parameter rows, nothing is checked or deleted and the delete runs
            // unchanged.
            if (null != resourceDataconfigs && !resourceDataconfigs.isEmpty()) {
                Map<Object, String> mapObj = resourceDataconfigs.stream().collect(Collectors.toMap(p -> p.getLong("id"), p -> p.getString("number")));
                String message = baseDataCheckRefrence(mapObj);
                // Any non-empty message cancels the whole delete, even when only some of the
                // selected rows have referenced parameters.
                if (StringUtils.isNotEmpty(message)) {
                    getView().showTipNotification(message);
                    e.setCancel(true);
                } else {
                    //删除引用关系计算参数
                    DeleteServiceHelper.delete(MRP_RESOURCE_DATACONFIG, new QFilter[]{cgnumberfilter});
                }
            }
        }
    }

    /**
     * Returns null for a null or empty map. Otherwise it returns one sentence per result entry,
     * joined with no separator, or an empty string when the check returns no entries.
     */
    protected String baseDataCheckRefrence(Map<Object, String> objmap) {
        // 执行基础资料引用检查
        if (null != objmap && !objmap.isEmpty()) {
            BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
            checker.setDraftValidReference(true);
            BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(MRP_RESOURCE_DATACONFIG);
            // Each result entry's key is a parameter row id, which is used below to look up that
            // row's number for the message.
            Map<Object, BaseDataCheckRefrenceResult> map = checker.checkRef(entityType, objmap.keySet().toArray());
            // 处理检查结果
            StringBuilder message = new StringBuilder();
            for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : map.entrySet()) {
                BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
                MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
                String billName = refMainType.getDisplayName().toString();
                // The raw column name is the fallback when no field of the referencing entity
                // matches.
                String fieldName = refrenceResult.getRefenceKey().getRefCol();
                // 从被引用单据的所有属性中, 根据被引用属性名找到被引用属性的显示名
                for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                    // A plain field matches when its alias equals the column, ignoring case. A
                    // multi-basedata field matches when the column is fbasedataid and the
                    // reference table equals the field's alias. The first match wins.
                    if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(), refrenceResult.getRefenceKey().getRefCol())) {
                        fieldName = ((IFieldHandle) property).getDisplayName().toString();
                        break;
                    } else if (property instanceof MulBasedataProp && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid") && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(), property.getAlias())) {
                        fieldName = property.getDisplayName().toString();
                        break;
                    }
                }
                // Example: parameter row R01 referenced by bill Plan through field Resource gives
                // one sentence carrying R01, Plan and Resource, in that order.
                String str = String.format(ResManager.loadKDString("%1$s：存在引用不能被删除，“%2$s”的字段“%3$s”引用了此数据。", "ResourceRegisterListPlugin_01", "mpscmm-msplan-calculation", new Object[0]), objmap.get(entry.getKey()), billName, fieldName);
                message.append(str);
            }
            return message.toString();
        }
        return null;
    }
}
