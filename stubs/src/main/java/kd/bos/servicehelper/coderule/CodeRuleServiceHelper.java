// Stand-in of the host platform: the next number of a sequence kept per entity.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicInteger> SEQUENCES = new ConcurrentHashMap<>();

    public static String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        // The entity's coding rule, dataEntity and orgId are ignored here; the platform builds the
        // number from the rule configured for the entity.
        return String.format("DS%05d", SEQUENCES.computeIfAbsent(entity, e -> new AtomicInteger()).incrementAndGet());
    }
}
