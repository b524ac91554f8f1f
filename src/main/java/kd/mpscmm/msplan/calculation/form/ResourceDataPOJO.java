package kd.mpscmm.msplan.calculation.form;

/**
 * 资源数据表单页面缓存中的一行资源数据
 */
public class ResourceDataPOJO {
}
