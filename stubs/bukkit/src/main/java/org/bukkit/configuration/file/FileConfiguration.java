/*
 * Stand-in for Bukkit's FileConfiguration, part of HFFA's stand-in server (stubs/bukkit): a YAML
 * tree, read and written with SnakeYAML, addressed by dotted paths. A missing key gives 0, 0.0,
 * false or null; getString gives any value's text, sections and lists included.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();

	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			Object tree = keysAsText(yaml().load(in));
			root = tree instanceof Map ? (Map<String, Object>) tree : new LinkedHashMap<String, Object>();
		}
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file)) {
			yaml().dump(root, out);
		}
	}

	/** YAML reads a key such as 1 as a number; paths name every key as text. */
	private static Object keysAsText(Object node) {
		if (!(node instanceof Map)) return node;
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
			map.put(String.valueOf(entry.getKey()), keysAsText(entry.getValue()));
		}
		return map;
	}

	private Object get(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) return null;
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(node.get(keys[i]) instanceof Map)) {
				if (value == null) return;
				node.put(keys[i], new LinkedHashMap<String, Object>());
			}
			node = (Map<String, Object>) node.get(keys[i]);
		}
		if (value == null) {
			node.remove(keys[keys.length - 1]);
		} else {
			node.put(keys[keys.length - 1], value);
		}
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	/** The list at path, or an empty one when the value there is not a list. */
	private List<?> list(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : new ArrayList<Object>();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		for (Object item : list(path)) {
			if (item != null) list.add(item.toString());
		}
		return list;
	}

	public List<Integer> getIntegerList(String path) {
		List<Integer> list = new ArrayList<Integer>();
		for (Object item : list(path)) {
			if (item instanceof Number) list.add(((Number) item).intValue());
		}
		return list;
	}
}
