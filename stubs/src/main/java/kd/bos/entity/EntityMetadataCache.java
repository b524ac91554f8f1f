// Stand-in of the host platform: entity types read from metadata/<number>.json on the class path.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;

/**
 * A file holds "name", "alias", "basedata", "pk" (the key's property class, BigIntProp when absent),
 * "fields" (name: [property class, display name, alias, referenced entity]) and "entries" (name:
 * {"name", "alias", "link", "fields", "entries"}); a form adds "controls", "plugins", "listPlugins",
 * "operations" and "validators".
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = find(number);
        if (type == null) {
            throw new KDBizException("No metadata of entity " + number);
        }
        return type;
    }

    /** Host side: the type, or null when no metadata file of it is on the class path. */
    public static MainEntityType find(String number) {
        MainEntityType type = TYPES.get(number);
        JSONObject json = type == null && number != null ? readJson(number) : null;
        if (json != null) {
            type = json.getBooleanValue("basedata")
                ? new BasedataEntityType(number, json.getString("name"), json.getString("alias"))
                : new MainEntityType(number, json.getString("name"), json.getString("alias"));
            build(type, json, json.getString("pk"));
            TYPES.putIfAbsent(number, type);
            type = TYPES.get(number);
        }
        return type;
    }

    /** Host side: the metadata file as JSON, or null. */
    public static JSONObject readJson(String number) {
        try (InputStream in = Thread.currentThread().getContextClassLoader()
            .getResourceAsStream("metadata/" + number + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static void build(EntityType type, JSONObject json, String pkClass) {
        DynamicProperty primaryKey = create(pkClass == null ? BigIntProp.class.getSimpleName() : pkClass);
        primaryKey.define("id", null, "fid");
        type.setPrimaryKey(primaryKey);
        if (type instanceof EntryType) {
            DynamicProperty seq = new IntegerProp();
            seq.define("seq", null, "fseq");
            type.addProperty(seq);
        }
        JSONObject fields = json.getJSONObject("fields");
        for (String name : fields == null ? Set.<String>of() : fields.keySet()) {
            JSONArray spec = fields.getJSONArray(name);
            DynamicProperty field = create(spec.getString(0));
            field.define(name, spec.getString(1), spec.size() > 2 ? spec.getString(2) : null);
            if (field instanceof BasedataProp) {
                ((BasedataProp) field).setBaseEntityId(spec.getString(3));
            } else if (field instanceof MulBasedataProp) {
                ((MulBasedataProp) field).getRefBaseProp().setBaseEntityId(spec.getString(3));
            }
            type.addField(field);
        }
        JSONObject entries = json.getJSONObject("entries");
        for (String name : entries == null ? Set.<String>of() : entries.keySet()) {
            JSONObject entry = entries.getJSONObject(name);
            IDataEntityType parent = type;
            EntryType entryType = entry.getBooleanValue("link")
                ? new LinkEntryType(name, entry.getString("name"), entry.getString("alias"), parent)
                : new EntryType(name, entry.getString("name"), entry.getString("alias"), parent);
            build(entryType, entry, null);
            type.addProperty(new EntryProp(entryType));
        }
    }

    private static DynamicProperty create(String propertyClass) {
        try {
            return (DynamicProperty) Class.forName("kd.bos.entity.property." + propertyClass)
                .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Unknown property class " + propertyClass);
        }
    }
}
