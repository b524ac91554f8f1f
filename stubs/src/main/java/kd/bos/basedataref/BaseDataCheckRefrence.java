// Stand-in of the host platform: finds stored objects of other entities whose stored fields refer to base data.
package kd.bos.basedataref;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.Store;

public class BaseDataCheckRefrence {
    private boolean draftValidReference;

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    /** The first reference found to each id, by the id as given. */
    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType entityType, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> found = new LinkedHashMap<>();
        for (String entity : Store.entities()) {
            MainEntityType refType = entity.equals(entityType.getName()) ? null : EntityMetadataCache.find(entity);
            for (EntityType type : refType == null ? List.<EntityType>of() : refType.getAllEntities().values()) {
                for (IDataEntityProperty field : type.getFields().values()) {
                    if (field instanceof BasedataProp && StringUtils.isNotBlank(field.getAlias())
                        && entityType.getName().equals(((BasedataProp) field).getBaseEntityId())) {
                        for (DynamicObject object : Store.loadAll(entity)) {
                            List<DynamicObject> rows = type == refType ? List.of(object) : object.getDynamicObjectCollection(type.getName());
                            for (DynamicObject row : rows) {
                                Arrays.stream(ids).filter(id -> row.getLong(field.getName()) == ((Number) id).longValue())
                                    .forEach(id -> found.putIfAbsent(id, new BaseDataCheckRefrenceResult(
                                        new BaseDataRefenceKey(entity, field.getAlias(), type.getAlias()))));
                            }
                        }
                    }
                }
            }
        }
        return found;
    }
}
