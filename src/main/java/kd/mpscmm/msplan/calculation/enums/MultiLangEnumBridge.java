/*
 * Keeps a default text with its resource id and system type, and looks the text up anew through
 * ResManager.loadKDString on every call, so the result follows the current language.
 */
package kd.mpscmm.msplan.calculation.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言枚举桥接：默认文本、资源标识与项目标识
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
