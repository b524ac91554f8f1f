// Stand-in of the host platform: renders each row as the field's display name, the compare type and the values.
package kd.bos.entity.filter;

import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {
    private final MainEntityType mainType;
    private final FilterCondition condition;
    private String filterString = "";

    public FilterBuilder(MainEntityType mainType, FilterCondition condition, boolean ignoreInvalid) {
        this.mainType = mainType;
        this.condition = condition;
    }

    public void setUserService(UserService userService) {
    }

    public void buildFilter(boolean buildFullName) {
        StringJoiner text = new StringJoiner(" ");
        for (SimpleFilterRow row : condition.getFilterRow()) {
            IDataEntityProperty property = mainType.findProperty(row.getFieldName());
            String name = property == null || property.getDisplayName() == null ? row.getFieldName() : property.getDisplayName().toString();
            String values = row.getValue() == null ? "" : row.getValue().stream()
                .map(value -> String.valueOf(value.getValue())).collect(Collectors.joining(","));
            text.add(name + " " + row.getCompareType() + " " + values);
        }
        filterString = text.toString();
    }

    public String getFilterString() {
        return filterString;
    }
}
