/*
 * Holds one report row as a string-keyed map of values; get casts unchecked to the caller's type,
 * so a wrong type fails only where the result is used.
 */
package kd.tmc.am.report.bankacct.calc;

import java.util.HashMap;
import java.util.Map;

public class ReportDataCalc {

	private Map<String, Object> data = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) data.get(key);
	}

	public <T> void set(String key, T value) {
		data.put(key, value);
	}

	/**
	 * Shallow copy: the new row has its own map but shares the value objects with this one.
	 */
	public ReportDataCalc copy() {
		ReportDataCalc calc = new ReportDataCalc();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			calc.set(entry.getKey(), entry.getValue());
		}
		return calc;
	}
	
	@Override
	public String toString() {
		return String.format("id: %s, pid: %s, level: %s", data.get("rowid").toString(), data.get("pid").toString(),
				data.get("level").toString());
	}
}
