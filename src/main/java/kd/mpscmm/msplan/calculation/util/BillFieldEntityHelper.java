/*
 * Builds flat lists of field tree nodes from a bill's metadata, and turns dotted field paths back
 * into metadata properties and captions. The tree builders walk each entity of a MainEntityType
 * and ask buildFldTreeNode, which relies on isMatchType, whether each field fits the filter
 * carried by BillTreeBuildParameter. They then descend into basedata references through
 * buildBDFldRefPropNodes, so referenced fields appear under dotted ids. Nodes are returned in one
 * list and linked only by parent id, and an entity node is added only when one or more of its
 * fields survive. findPropertys splits a dotted path into per-segment properties, and
 * buildPropFullCaption turns those into a display caption; the class keeps no state.
 */
package kd.mpscmm.msplan.calculation.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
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
import kd.bos.entity.tree.TreeNode;
import kd.mpscmm.msplan.calculation.enums.EntityFieldTypeEnum;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 获取字段
 */
public class BillFieldEntityHelper {
    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private BillFieldEntityHelper() {
    }

    /**
     * Returns null when the property fails isMatchType or is not a DynamicProperty, so callers
     * treat null as "not offered". The node id is prefix.name, e.g. prefix entry and name qty give
     * entry.qty, or {entry.qty} when isDynamicText is set. The text falls back to the internal
     * name when there is no display name. The parent id is read from parentNode, so parentNode
     * must be non-null whenever a node is produced.
     */
    private static TreeNode buildFldTreeNode(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty,
                                             Class<?> matchedClassType, TreeNode parentNode, String prefix, boolean isDynamicText) {
        TreeNode fldNode = null;
        boolean isMatch = isMatchType(fldProperty, matchedProperty, matchedClassType);

        DynamicProperty prop = null;
        if (fldProperty instanceof DynamicProperty) {
            prop = (DynamicProperty) fldProperty;
        }

        if (isMatch && prop != null) {
            String fullPropName = StringUtils.isBlank(prefix) ? prop.getName() : prefix + "." + prop.getName();
            String fldNodeId = fullPropName;
            if (isDynamicText) {
                fldNodeId = "{" + fullPropName + "}";
            }
            String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
            fldNode = new TreeNode(parentNode.getId(), fldNodeId, fldNodeName);
            fldNode.setIsOpened(false);
        }

        return fldNode;
    }

    private static boolean isMatchType(IDataEntityProperty fldProperty, IDataEntityProperty matchedProperty, Class<?> matchedClassType) {
        // A null class filter accepts every property; this starting verdict is then refined by the
        // matched-property rules below.
        boolean isMatch = matchedClassType == null || matchedClassType.isInstance(fldProperty);
        if (matchedProperty != null) {
            BasedataProp bdProp1 = null;
            BasedataProp bdProp2 = null;
            if (matchedProperty instanceof BasedataProp && fldProperty instanceof BasedataProp) {
                bdProp1 = (BasedataProp) matchedProperty;
                bdProp2 = (BasedataProp) fldProperty;
            } else if (matchedProperty instanceof BasedataProp && fldProperty instanceof MulBasedataProp) {
                bdProp1 = (BasedataProp) matchedProperty;
                bdProp2 = ((MulBasedataProp) fldProperty).getRefBaseProp();
            }
            if (bdProp1 != null && bdProp2 != null) {
                // These early returns accept the field even when the class filter above rejected
                // it.
                if (matchedProperty.getClass().isInstance(fldProperty)) {
                    return true;
                }
                if (bdProp1.isFromSampleMaster(bdProp2)) {
                    return true;
                }
                // Basedata fields of another class still pass when they reference the same base
                // entity id, compared ignoring case, and are rejected otherwise.
                if (!StringUtils.equalsIgnoreCase(bdProp1.getBaseEntityId(), bdProp2.getBaseEntityId())) {
                    isMatch = false;
                }
            } else if (!matchedProperty.getClass().isInstance(fldProperty)) {
                isMatch = false;
            }
            // A rejection is relaxed for broad families: any two date-time properties, any two
            // decimal properties, or any mix of text and combo properties match. E.g. a TextProp
            // template and a ComboProp field fail the class test, then pass here. This relaxation
            // can also override a failed class filter.
            if (isMatch) {
                // 不做处理
            } else if (matchedProperty instanceof DateTimeProp && fldProperty instanceof DateTimeProp) {
                isMatch = true;
            } else if (matchedProperty instanceof DecimalProp && fldProperty instanceof DecimalProp) {
                isMatch = true;
            } else if (matchedProperty instanceof TextProp || matchedProperty instanceof ComboProp) {
                if (fldProperty instanceof TextProp || fldProperty instanceof ComboProp) {
                    isMatch = true;
                }
            }
        }
        return isMatch;
    }


    /**
     * Produces one flat list: for each kept entity, its entity node followed by its matched
     * fields, plus, for each matched basedata field, the matched fields of the referenced entity.
     * An empty selection means every entity.
     */
    public static List<TreeNode> buildFldTreeNodes(BillTreeBuildParameter parameter) {
        List<TreeNode> nodes = new ArrayList<>();

        MainEntityType mainType = parameter.getMainType();

        HashSet<String> selectedEntity = new HashSet<>(parameter.getSelectedEntity());
        if (selectedEntity.size() == 0) {
            selectedEntity = new HashSet<>(mainType.getAllEntities().keySet());
        }
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            // 过滤指定分录
            EntityType entityType = entry.getValue();
            // Only link entries are filtered by the selection; every other entity is visited
            // whatever was selected.
            if (!selectedEntity.contains(entry.getKey()) && entityType instanceof LinkEntryType) {
                continue;
            }

            String entityNodeId = entityType.getName();
            String entityNodeName = "";
            boolean isHead = false;
            // The header gets the fixed id billhead and a localized caption, and its fields are
            // unprefixed. Entry fields are prefixed by the entry's extend name.
            if (entityType instanceof MainEntityType) {
                entityNodeName = ResManager.loadKDString("单据头", "BillFieldEntityHelper_0", "mpscmm-msplan-business", new Object[0]);
                entityNodeId = "billhead";
                isHead = true;
            } else if (entityType.getDisplayName() != null) {
                entityNodeName = entityType.getDisplayName().toString();
            }
            // Every entity node uses the bill name as its parent id; no node with that id is
            // created here.
            TreeNode entityNode = new TreeNode(mainType.getName(), entityNodeId, entityNodeName);
            entityNode.setIsOpened(true);

            //缓存子节点，父节点没有子节点则清除
            List<TreeNode> entityFldNodes = new ArrayList<>();

            for (IDataEntityProperty property : entityType.getFields().values()) {
                boolean matched = false;
                // 过滤虚拟字段
                if (parameter.isOnlyPhysicsField() && StringUtils.isBlank(property.getAlias())) {
                    continue;
                }

                TreeNode fldNode = null;
                if (isHead) {
                    fldNode = buildFldTreeNode(property, parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, "", parameter.isDynamicText());
                } else {
                    fldNode = buildFldTreeNode(property, parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, entityType.getExtendName(), parameter.isDynamicText());
                }
                if (fldNode != null) {
                    entityFldNodes.add(fldNode);
                    matched = true;
                }
                // Only a matched basedata field is expanded. Its references are searched under the
                // prefix extend-name.field, or just field on the header, with the field's own node
                // as parent. E.g. extend name entry and field material give prefix entry.material,
                // so a referenced name becomes entry.material.name.
                if (property instanceof BasedataProp && matched) {
                    BasedataProp bdProp = (BasedataProp) property;
                    // The referenced type is cast to MainEntityType; a null type yields no
                    // references.
                    MainEntityType bdType = (MainEntityType) bdProp.getComplexType();

                    StringBuilder prefix = new StringBuilder();
                    if (!isHead) {
                        prefix.append(entityType.getExtendName()).append('.').append(property.getName());
                    } else {
                        prefix.append(property.getName());
                    }

                    List<TreeNode> refNodes = buildBDFldRefPropNodes(bdType,
                            parameter.getMatchedProperty(), parameter.getMatchedClassType(), fldNode, prefix.toString(), parameter.isDynamicText());
                    // 辅助属性的引用特殊处理
                    if (property instanceof FlexProp) {
                        // The references are still computed and then discarded, so a flex field
                        // contributes only its own node.
                        refNodes.clear();
                    }
                    if (refNodes.size() > 0) {
                        entityFldNodes.addAll(refNodes);
                    }
                }
            }

            // An entity with no surviving fields is left out entirely, its entity node included.
            if (entityFldNodes.size() > 0) {
                nodes.add(entityNode);
                nodes.addAll(entityFldNodes);
            }
        }

        return nodes;
    }

    /**
     * 递归查询资料字段的引用属性
     */
    private static List<TreeNode> buildBDFldRefPropNodes(MainEntityType bdType, IDataEntityProperty matchedProperty,
                                                         Class<?> matchedClassType, TreeNode bdFldNode, String prefix, boolean isDynamicText) {
        // Returns nodes in depth-first order. A nested basedata field is explored even when it
        // does not match. When something beneath it matched, the field's own node is appended
        // after its descendants, so they keep a parent to point to.
        List<TreeNode> refNodes = new ArrayList<>();
        if (bdType == null) {
            return refNodes;
        }

        for (IDataEntityProperty property : bdType.getFields().values()) {
            if (property instanceof EntryProp) {
                // 资料字段的引用不包括分录属性
                continue;
            }
            // 查询非资料的字段
            TreeNode fldNode = buildFldTreeNode(property, matchedProperty, matchedClassType, bdFldNode, prefix, isDynamicText);

            // 记录当前节点是否匹配
            boolean matched = false;
            if (fldNode != null) {
                refNodes.add(fldNode);
                matched = true;
            }
            if (property instanceof BasedataProp) {
                if (fldNode == null) {
                    // Building again with no template and no class filter accepts any
                    // DynamicProperty, which gives the unmatched field a node to act as parent for
                    // its references.
                    fldNode = buildFldTreeNode(property, null, null, bdFldNode, prefix, isDynamicText);
                }
                // 递归查询资料字段的引用属性
                BasedataProp bdProp2 = (BasedataProp) property;
                MainEntityType bdType2 = (MainEntityType) bdProp2.getComplexType();
                // Each recursion level appends the field name, e.g. prefix entry.material and
                // field unit give entry.material.unit.
                String prefix2 = prefix + "." + property.getName();
                List<TreeNode> refNodes2 = buildBDFldRefPropNodes(bdType2, matchedProperty, matchedClassType, fldNode, prefix2, isDynamicText);
                if (refNodes2.size() > 0) {
                    refNodes.addAll(refNodes2);
                    // 如果子节点存在子项，而当前节点没有匹配，则构建一个
                    if (!matched) {
                        // This node lands after its children, so the list is not in
                        // parent-before-child order here.
                        refNodes.add(fldNode);
                    }
                }
            }
        }
        return refNodes;
    }

    /**
     * Maps a property to its EntityFieldTypeEnum name through instanceof tests taken in this
     * order, and the first hit wins. A type tested earlier therefore takes precedence over any
     * supertype tested later, and reordering the branches can change results. Returns null when no
     * test matches, including for null input.
     */
    public static String getMetaDataFieldType(DynamicProperty dynamicProperty) {
        String typeName = null;
        if (dynamicProperty instanceof TimeProp) {
            typeName = EntityFieldTypeEnum.getName(TimeProp.class);
        } else if (dynamicProperty instanceof LargeTextProp) {
            typeName = EntityFieldTypeEnum.getName(LargeTextProp.class);
        } else if (dynamicProperty instanceof MuliLangTextProp) {
            typeName = EntityFieldTypeEnum.getName(MuliLangTextProp.class);
        } else if (dynamicProperty instanceof TextAreaProp) {
            typeName = EntityFieldTypeEnum.getName(TextAreaProp.class);
        } else if (dynamicProperty instanceof TextProp) {
            typeName = EntityFieldTypeEnum.getName(TextProp.class);
        } else if (dynamicProperty instanceof BigIntProp) {
            typeName = EntityFieldTypeEnum.getName(BigIntProp.class);
        } else if (dynamicProperty instanceof IntegerProp) {
            typeName = EntityFieldTypeEnum.getName(IntegerProp.class);
        } else if (dynamicProperty instanceof PriceProp) {
            typeName = EntityFieldTypeEnum.getName(PriceProp.class);
        } else if (dynamicProperty instanceof DateTimeProp) {
            typeName = EntityFieldTypeEnum.getName(DateTimeProp.class);
        } else if (dynamicProperty instanceof QtyProp) {
            typeName = EntityFieldTypeEnum.getName(QtyProp.class);
        } else if (dynamicProperty instanceof BooleanProp) {
            typeName = EntityFieldTypeEnum.getName(BooleanProp.class);
        } else if (dynamicProperty instanceof CreaterProp) {
            typeName = EntityFieldTypeEnum.getName(CreaterProp.class);
        } else if (dynamicProperty instanceof ModifierProp) {
            typeName = EntityFieldTypeEnum.getName(ModifierProp.class);
        } else if (dynamicProperty instanceof MainOrgProp) {
            typeName = EntityFieldTypeEnum.getName(MainOrgProp.class);
        } else if (dynamicProperty instanceof OrgProp) {
            typeName = EntityFieldTypeEnum.getName(OrgProp.class);
        } else if (dynamicProperty instanceof MaterielProp) {
            typeName = EntityFieldTypeEnum.getName(MaterielProp.class);
        } else if (dynamicProperty instanceof GroupProp) {
            typeName = EntityFieldTypeEnum.getName(GroupProp.class);
        } else if (dynamicProperty instanceof FlexProp) {
            typeName = EntityFieldTypeEnum.getName(FlexProp.class);
        } else if (dynamicProperty instanceof UserProp) {
            typeName = EntityFieldTypeEnum.getName(UserProp.class);
        } else if (dynamicProperty instanceof BasedataProp) {
            typeName = EntityFieldTypeEnum.getName(BasedataProp.class);
        } else if (dynamicProperty instanceof ItemClassTypeProp) {
            typeName = EntityFieldTypeEnum.getName(ItemClassTypeProp.class);
        } else if (dynamicProperty instanceof ComboProp) {
            typeName = EntityFieldTypeEnum.getName(ComboProp.class);
        } else if (dynamicProperty instanceof DecimalProp) {
            typeName = EntityFieldTypeEnum.getName(DecimalProp.class);
        }
        return typeName;
    }

    //获取字段全名称
    @SdkDeprecated
    public static String buildPropFullCaption(EntityType mainType, String fullPropName) {
        // Joins the captions of each path segment with dots. The localized header caption comes
        // first when the first segment lives on the header. E.g. header path material.name with
        // display names Material and Name gives header-caption.Material.Name.
        List<String> captions = new ArrayList<>();
        // 字段名按"."分组解析为属性名集合
        Map<String, IDataEntityProperty> props = findPropertys(mainType, fullPropName);
        // Takes the first resolved entry; findPropertys must return one or more entries, or this
        // call throws NoSuchElementException.
        IDataEntityProperty firstProp = props.entrySet().iterator().next().getValue();
        if (firstProp != null) {
            IDataEntityType parentType = null;
            // An entry segment is judged by its item type and a plain field by the entity that
            // owns it; only a MainEntityType owner adds the header caption.
            if (firstProp instanceof EntryProp) {
                parentType = ((EntryProp) firstProp).getItemType();
            } else {
                parentType = firstProp.getParent();
            }
            if (parentType instanceof MainEntityType) {
                captions.add(ResManager.loadKDString("单据头", "BillFieldEntityHelper_0", "mpscmm-msplan-business", new Object[0]));
            }
        }

        for (Map.Entry<String, IDataEntityProperty> item : props.entrySet()) {
            // 获取属性名称
            if (item.getValue() == null) {
                // An unresolved segment falls back to its raw key, which is the whole path when
                // the first segment failed.
                captions.add(item.getKey());
            } else {
                IDataEntityProperty property = item.getValue();
                if (property instanceof DynamicProperty) {
                    LocaleString displayCaption = ((DynamicProperty) property).getDisplayName();
                    captions.add(displayCaption == null ? item.getKey() : displayCaption.toString());
                } else {
                    captions.add(item.getKey());
                }
            }
        }
        return StringUtils.join(captions.toArray(), ".");
    }

    // 获取字段名称集：获取资料的名称属性时去除子节点
    public static Map<String, IDataEntityProperty> findPropertys(EntityType mainType, String fullPropName) {
        // The result is ordered by path segment and keyed by segment name, so a segment name
        // repeated in the path shares one entry. A value is null where a segment could not be
        // resolved.
        Map<String, IDataEntityProperty> props = new LinkedHashMap<>();
        // The entity name or billhead on its own denotes the entity itself and maps to its primary
        // key.
        if (mainType.getName().equalsIgnoreCase(fullPropName) || "billhead".equalsIgnoreCase(fullPropName)) {
            props.put(fullPropName, mainType.getPrimaryKey());
            return props;
        }

        IDataEntityProperty prop = null;
        String[] keys = fullPropName.split("\\.");
        // 判断第一个字段为分录类型或 |页签属性 | 分录属性 | 资料属性
        // 跳过与实体扩展名相同的前缀，取第一个属性名
        String key1 = null;
        int index = 0;
        boolean key1Found = false;
        // Only the first segment that differs from the extend name is taken; key1Found ignores
        // later ones. With extend name "entry", "entry.qty" gives key1 "qty" at index 1.
        for (int i = 0; i < keys.length; i++) {
            if (!key1Found && !keys[i].equals(mainType.getExtendName())) {
                key1 = keys[i];
                index = i;
                key1Found = true;
            }
        }
        // If splitting yields no segments, nextKeyIndex exceeds the segment count and the map is
        // returned empty.
        int nextKeyIndex = index + 1;

        // A single remaining segment is stored even when findProperty returns null.
        if (keys.length == nextKeyIndex) {
            prop = mainType.findProperty(key1);
            props.put(key1, prop);
        } else if (keys.length > nextKeyIndex) {
            prop = mainType.findProperty(key1);
            if (prop == null) {
                // An unresolved first segment records the whole path with a null value, and
                // resolving stops there.
                props.put(fullPropName, null);
            } else {
                props.put(key1, prop);
                String key2 = keys[nextKeyIndex];
                // 判断第二个字段为资料类型或分录属性
                if (prop instanceof EntryProp) {
                    // After an entry segment, the next segment is looked up on the entity first by
                    // bare name and then as entry.field. nextKeyIndex advances even if neither
                    // lookup succeeds.
                    prop = mainType.findProperty(key2);
                    if (prop == null) {
                        prop = mainType.findProperty(key1 + "." + key2);
                    }
                    nextKeyIndex++;
                    if (prop != null) {
                        props.put(key2, prop);
                    }
                }
                // 判断第二个字段为资料属性
                if (prop instanceof BasedataProp && keys.length > nextKeyIndex) {
                    key2 = keys[nextKeyIndex];
                    nextKeyIndex++;
                    BasedataProp bdProp1 = (BasedataProp) prop;
                    MainEntityType baseEntityType1 = (MainEntityType) bdProp1.getComplexType();
                    if (baseEntityType1.getPrimaryKey().getName().equals(key2)) {
                        prop = baseEntityType1.getPrimaryKey();
                    } else {
                        prop = baseEntityType1.findProperty(key2);
                    }
                    if (prop != null) {
                        props.put(key2, prop);
                    }
                    // 判断第三个字段为资料属性
                    if (prop instanceof BasedataProp && keys.length > nextKeyIndex) {
                        String key3 = keys[nextKeyIndex];
                        nextKeyIndex++;
                        BasedataProp bdProp2 = (BasedataProp) prop;
                        MainEntityType baseEntityType2 = (MainEntityType) bdProp2.getComplexType();
                        // Same lookup one level deeper; key3 is the last segment examined.
                        if (baseEntityType2.getPrimaryKey().getName().equals(key3)) {
                            prop = baseEntityType2.getPrimaryKey();
                        } else {
                            prop = baseEntityType2.findProperty(key3);
                        }
                        if (prop != null) {
                            props.put(key3, prop);
                        }
                    }
                }
            }
        }

        return props;
    }

    /**
     * A variant of buildFldTreeNodes that filters differently. The selection applies to every
     * entity, link entries are always skipped, and id and seq fields (compared ignoring case) are
     * left out of the field loop; buildPKFldTreeNode may add them first instead. Basedata fields
     * are expanded even when they do not match themselves.
     */
    public static List<TreeNode> buildFldCalTreeNodes(BillTreeBuildParameter parameter) {
        List<TreeNode> nodes = new ArrayList<>();

        MainEntityType mainType = parameter.getMainType();

        HashSet<String> selectedEntity = new HashSet<>();
        selectedEntity.addAll(parameter.getSelectedEntity());
        if (selectedEntity.size() == 0) {
            selectedEntity = new HashSet<>();
            for (String entityKey : mainType.getAllEntities().keySet()) {
                selectedEntity.add(entityKey);
            }
        }
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            // 过滤指定分录
            if (!selectedEntity.contains(entry.getKey())) {
                continue;
            }

            EntityType entityType = entry.getValue();

            // 跳过显示关联表体
            if (entityType instanceof LinkEntryType){
                continue;
            }

            String entityNodeId = entityType.getName();
            String entityNodeName = "";
            boolean isHead = false;
            if (entityType instanceof MainEntityType) {
                entityNodeName = ResManager.loadKDString("单据头", "BillFieldEntityHelper_0", "bd-mpdm-business", new Object[0]);
                entityNodeId = "billhead";
                isHead = true;
            } else if (entityType.getDisplayName() != null) {
                entityNodeName = entityType.getDisplayName().toString();
            }
            TreeNode entityNode = new TreeNode(mainType.getName(), entityNodeId, entityNodeName);
            entityNode.setIsOpened(true);

            //缓存子节点，父节点没有子节点则清除
            List<TreeNode> entityFldNodes = new ArrayList<>();

            if (parameter.isIncludePKField()){
                buildPKFldTreeNode(entityType, entityNode, entityFldNodes, parameter);
            }
            for (IDataEntityProperty property : entityType.getFields().values()) {
                boolean matched = false;
                // 过滤虚拟字段
                if ((parameter.isOnlyPhysicsField() && StringUtils.isBlank(property.getAlias())) || "id".equalsIgnoreCase(property.getName()) || "seq".equalsIgnoreCase(property.getName())) {
                    continue;
                }

                TreeNode fldNode = null;
                if (isHead) {
                    fldNode = buildFldTreeNode(property, parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, "", parameter.isDynamicText());
                } else {
                    fldNode = buildFldTreeNode(property, parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, entityType.getExtendName(), parameter.isDynamicText());
                }
                if (fldNode != null) {
                    entityFldNodes.add(fldNode);
                    matched = true;
                }
                if (property instanceof BasedataProp) {
                    if (fldNode == null) {
                        // An unmatched basedata field gets a filter-free node with an empty
                        // prefix, so its id is the bare field name. That node is added only if
                        // some reference matched, and then after those references.
                        fldNode = buildFldTreeNode(property, null, null, entityNode, "", parameter.isDynamicText());
                    }
                    BasedataProp bdProp = (BasedataProp) property;
                    MainEntityType bdType = (MainEntityType) bdProp.getComplexType();

                    // References are prefixed with the extend name plus the field name for header
                    // and entries alike.
                    List<TreeNode> refNodes = buildBDFldRefPropNodes(bdType,
                            parameter.getMatchedProperty(), parameter.getMatchedClassType(), fldNode, entityType.getExtendName() + '.' + property.getName(), parameter.isDynamicText());
                    if (refNodes.size() > 0) {
                        entityFldNodes.addAll(refNodes);
                        if (!matched) {
                            entityFldNodes.add(fldNode);
                        }
                    }
                }
            }

            if (entityFldNodes.size() > 0) {
                nodes.add(entityNode);
                nodes.addAll(entityFldNodes);
            }
        }

        return nodes;
    }

    /**
     * Adds the primary key node, and for entries also the seq node, when they pass the same match
     * filter as other fields. Each node's text is replaced by the entity's display name plus a
     * localized suffix, so the display name must be non-null whenever a node is produced. The
     * header key id is unprefixed. Entry key and seq ids are prefixed by the entry's name rather
     * than its extend name.
     */
    private static void buildPKFldTreeNode(EntityType entityType, TreeNode entityNode,
                                           List<TreeNode> entityFldNodes, BillTreeBuildParameter parameter) {
        if (entityType instanceof MainEntityType) {
            TreeNode idNode = buildFldTreeNode(entityType.getPrimaryKey(), parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, "", parameter.isDynamicText());
            if (idNode != null){
                String info = String.format(ResManager.loadKDString("%1$s.内码","BillFieldEntityHelper_4", "bd-mpdm-business", new Object[0]),
                        entityType.getDisplayName().toString()
                );
                idNode.setText(info);
                entityFldNodes.add(idNode);
            }
        }else {
            TreeNode idNode = buildFldTreeNode(entityType.getPrimaryKey(), parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, entityType.getName(), parameter.isDynamicText());
            if (idNode != null) {
                String info = String.format(ResManager.loadKDString("%1$s.内码", "BillFieldEntityHelper_4", "bd-mpdm-business", new Object[0]),
                        entityType.getDisplayName().toString()
                );
                idNode.setText(info);
                entityFldNodes.add(idNode);
            }

            // seq is optional on entries; without it only the key node is added.
            IDataEntityProperty seqProp = entityType.getProperty("seq");
            if (seqProp != null) {
                TreeNode seqNode = buildFldTreeNode(seqProp, parameter.getMatchedProperty(), parameter.getMatchedClassType(), entityNode, entityType.getName(), parameter.isDynamicText());
                if (seqNode != null) {
                    String info = String.format(ResManager.loadKDString("%1$s.序号", "BillFieldEntityHelper_5", "bd-mpdm-business", new Object[0]),
                            entityType.getDisplayName().toString()
                    );
                    seqNode.setText(info);
                    entityFldNodes.add(seqNode);
                }
            }
        }
    }

    /**
     * 获取字段全路径：字段名前依次加上所属各层分录的名称（外层分录在前），如 entry1.entry2.field
     */
    public static String getAbsolutePropertyName(IDataEntityProperty property) {
        // A stack reverses the walk. The field name is pushed first, then each enclosing entry,
        // innermost first, so popping yields the outermost first. E.g. qty in entry sub inside
        // entry entry pushes qty, sub, entry and returns entry.sub.qty. The walk stops at the
        // first parent that is not an EntryType, so the main entity name is never included; a null
        // property gives an empty string.
        StringBuilder fieldName = new StringBuilder();
        Stack<String> stack = new Stack<>();
        if (property != null) {
            stack.push(property.getName());
            if (property.getParent() != null && property.getParent() instanceof EntryType) {
                EntryType parent = (EntryType) property.getParent();
                stack.push(parent.getName());
                while (parent.getParent() != null && parent.getParent() instanceof EntryType) {
                    parent = (EntryType) parent.getParent();
                    stack.push(parent.getName());
                }
            }
        }
        while (!stack.isEmpty()) {
            fieldName.append(stack.pop()).append('.');
        }

        // Drops the trailing dot appended after the last segment.
        if (fieldName.length() > 0) {
            return fieldName.substring(0, fieldName.length() - 1);
        } else return fieldName.toString();
    }
}
