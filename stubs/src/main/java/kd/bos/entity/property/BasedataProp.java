// Stand-in of the host platform: a field referring to a stored object of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.Store;

public class BasedataProp extends DynamicProperty implements IFieldHandle {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The referenced entity's type, or null when no metadata of it is known. */
    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.find(baseEntityId);
    }

    /** Both refer to the same entity. */
    public boolean isFromSampleMaster(BasedataProp other) {
        return StringUtils.equalsIgnoreCase(baseEntityId, other.getBaseEntityId());
    }

    /** The stored object of the key; an object holding only the id where none is stored; none for 0. */
    public DynamicObject resolve(Object pk) {
        if (pk instanceof Number && ((Number) pk).longValue() == 0L || "".equals(pk)) {
            return null;
        }
        return Store.reference(baseEntityId, pk, 2);
    }
}
