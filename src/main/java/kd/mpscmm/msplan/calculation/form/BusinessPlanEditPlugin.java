/*
 * Gives every row newly added to the treeentryentity entry a fresh execution order. After the
 * platform adds the rows, it finds the highest order among the rows that were already there and
 * numbers the new rows consecutively above it.
 */
package kd.mpscmm.msplan.calculation.form;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;

/**
 * @description: 表单插件-业务方案
 */
public class BusinessPlanEditPlugin extends AbstractBasePlugIn {

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryKey = e.getEntryProp().getName();
        if("treeentryentity".equals(entryKey)) {
            //默认增加节点，执行顺序处理
            int maxOrder = 0;
            DynamicObjectCollection entryEntities = this.getModel().getEntryEntity(entryKey);
            // These are the indexes of the rows just added. They are left out of the maximum so
            // that whatever default order the new rows carry cannot lift it.
            Set<Integer> rowIndexSet = Arrays.stream(e.getRowDataEntities())
                    .map(RowDataEntity::getRowIndex)
                    .collect(Collectors.toSet());
            //取其他行的排序最大值
            int entryEntitiesSize = entryEntities.size();
            for (int rowIndex = 0; rowIndex < entryEntitiesSize; rowIndex++) {
                if(!rowIndexSet.contains(rowIndex)) {
                    DynamicObject entryEntity = entryEntities.get(rowIndex);
                    maxOrder = Math.max(maxOrder, entryEntity.getInt("order"));
                }
            }

            //给新增的赋值最大值
            for (RowDataEntity rowDataEntity : e.getRowDataEntities()) {
                // Example: existing orders 1, 5 and 3 plus two new rows give the new rows 6 and 7.
                // With no other rows, numbering starts at 1.
                this.getModel().setValue("order", ++maxOrder, rowDataEntity.getRowIndex());
            }
        }
    }

}
