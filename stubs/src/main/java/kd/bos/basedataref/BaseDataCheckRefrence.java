// Stand-in of the host platform: finds stored objects of other entities whose stored fields (single or
// multi-select base data) refer to base data.
package kd.bos.basedataref;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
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
                    // A multi-select field refers through its rows' fbasedataid, in the field's own table.
                    boolean multi = field instanceof MulBasedataProp;
                    BasedataProp refProp = multi ? ((MulBasedataProp) field).getRefBaseProp()
                        : field instanceof BasedataProp ? (BasedataProp) field : null;
                    if (refProp != null && StringUtils.isNotBlank(field.getAlias())
                        && entityType.getName().equals(refProp.getBaseEntityId())) {
                        BaseDataRefenceKey key = multi ? new BaseDataRefenceKey(entity, "fbasedataid", field.getAlias())
                            : new BaseDataRefenceKey(entity, field.getAlias(), type.getAlias());
                        for (DynamicObject object : Store.loadAll(entity)) {
                            List<DynamicObject> rows = type == refType ? List.of(object) : object.getDynamicObjectCollection(type.getName());
                            for (DynamicObject row : rows) {
                                Set<Long> referred = multi ? row.getDynamicObjectCollection(field.getName()).stream()
                                    .map(value -> value.getLong("fbasedataid")).collect(Collectors.toSet())
                                    : Set.of(row.getLong(field.getName()));
                                Arrays.stream(ids).filter(id -> referred.contains(((Number) id).longValue()))
                                    .forEach(id -> found.putIfAbsent(id, new BaseDataCheckRefrenceResult(key)));
                            }
                        }
                    }
                }
            }
        }
        return found;
    }
}
