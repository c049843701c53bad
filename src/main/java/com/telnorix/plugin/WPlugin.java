package com.telnorix.plugin;

import java.io.Serializable;
import java.util.Objects;

/**
 * One plugin entry of the plugin list kept in the preferences: the plugin name read from the jar
 * manifest, the path of the jar and whether it is loaded at startup.
 */
public class WPlugin implements Serializable {

	/** Fixed, because the plugin list is stored serialized in the preferences. */
	private static final long serialVersionUID = 1L;

	/** Name from the manifest entry Plugin-Name, null when the jar has none. */
	public String name;

	/** Path of the plugin jar. */
	public String path;

	/** Only active plugins are loaded at startup; a new plugin is active. */
	public boolean active = true;

	public WPlugin(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Plugins are the same entry when they point to the same jar.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WPlugin)) {
			return false;
		}
		// Only the path counts: the name and the active flag are ignored, and two null paths are
		// equal.
		return Objects.equals(path, ((WPlugin) obj).path);
	}

	@Override
	public int hashCode() {
		// Hashed on the path alone to match equals; a null path gives 0.
		return Objects.hashCode(path);
	}

	@Override
	public String toString() {
		// A jar without a Plugin-Name prints as "null (lib/x.jar, active)".
		return name + " (" + path + (active ? ", active)" : ", inactive)");
	}
}
