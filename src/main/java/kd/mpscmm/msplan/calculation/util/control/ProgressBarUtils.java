/*
 * Changes a control's colour by sending the view a one-entry metadata update under "fc".
 */
package kd.mpscmm.msplan.calculation.util.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class ProgressBarUtils {

	public static void setColor(IFormView view, String key, String color) {
		Map<String, Object> itemMap = new HashMap<>(2);
		itemMap.put("fc", color);
		view.updateControlMetadata(key, itemMap);
	}
}
