/*
 * Rejects saving a business plan whose treeentryentity rows repeat an execution order. Each saved
 * entity is checked on its own, and every repeated value is reported in one error message for that
 * entity.
 */
package kd.mpscmm.msplan.calculation.form;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description: 保存时校验：1、节点执行顺序不能重复
 */
public class BusinessPlanSaveValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeys = super.preparePropertys();
        // Requests the entry fields so that they are loaded into the data entities that validate
        // reads.
        fieldKeys.add("treeentryentity.seq");
        fieldKeys.add("treeentryentity.order");
        return fieldKeys;
    }

    @Override
    public void validate() {
        //校验节点执行顺序数据重复
        Set<Integer> orderSet = new HashSet<>(16);
        Set<Integer> duplicateOrderSet = new HashSet<>(16);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObjectCollection entryEntities = extendedDataEntity.getDataEntity().getDynamicObjectCollection("treeentryentity");
            for (DynamicObject entryEntity : entryEntities) {
                int order = entryEntity.getInt("order");
                // A failed add means this entity already had the value. Example: orders 1, 2, 2,
                // 3, 3 collect {2, 3}, and both go into the message in the set's iteration order.
                if(!orderSet.add(order)){
                    //重复当前数据
                    duplicateOrderSet.add(order);
                }
            }
            if(!duplicateOrderSet.isEmpty()){
                this.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("“节点信息”中存在重复的“执行顺序”：{0}。", "BusinessPlanSaveValidator_0", "mpscmm-msplan-calculation", Arrays.toString(duplicateOrderSet.toArray())));
                duplicateOrderSet.clear();
            }
            // Both sets are emptied for each entity, so one entity's orders never count against
            // the next entity.
            orderSet.clear();
        }
    }
}
