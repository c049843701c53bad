package com.telnorix.ui.tools;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Static helpers shared by the Swing and JavaFX parts of the user interface.
 */
public class Utils {

	private static Logger logger = Logger.getLogger(Utils.class);

	// Folder of the application resources on the classpath
	private static final String RESOURCES_PATH = "/com/telnorix/resources/";

	private Utils() {
	}

	/**
	 * Deep copy through serialization, so the copy shares no object with the original. The object
	 * and everything it refers to must be Serializable; null gives null.
	 * 
	 * @param object
	 *            the object to copy
	 * @return the copy
	 */
	@SuppressWarnings("unchecked")
	public static <T> T clone(T object) {

		if (object == null)
			return null;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The output stream is closed before its bytes are taken, so everything written is
			// flushed into the array.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (T) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			logger.error(e);
			// A member that is not Serializable ends here as NotSerializableException. Callers get
			// an exception, never null or a partial copy.
			throw new IllegalStateException("Could not clone " + object.getClass().getName(), e);
		}
	}

	/**
	 * The names of the constants of an enum, in declaration order.
	 * 
	 * @param enumClass
	 *            the enum class
	 * @return list of constant names
	 */
	public static List<String> toStringList(Class<? extends Enum> enumClass) {

		List<String> list = new ArrayList<>();

		// An enum with no constants gives an empty list.
		for (Enum constant : enumClass.getEnumConstants()) {
			list.add(constant.name());
		}

		return list;
	}

	/**
	 * Loads an image from the application resources folder.
	 * 
	 * @param path
	 *            path relative to /com/telnorix/resources/, e.g. "icons/walrus16x16.png"
	 * @return the image, or null if it is missing or unreadable
	 */
	public static Image loadImageAsResource(String path) {

		// The path is appended as it is, so "icons/a.png" looks up
		// "/com/telnorix/resources/icons/a.png". A leading slash would give a double slash.
		URL url = Utils.class.getResource(RESOURCES_PATH + path);

		if (url == null) {
			logger.error("Resource not found: " + RESOURCES_PATH + path);
			return null;
		}

		try {
			// ImageIO.read also returns null for a format it has no reader for.
			return ImageIO.read(url);
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
	}

	/**
	 * Creates a custom cursor from an icon.
	 * 
	 * @param name
	 *            icon name, without extension, under /com/telnorix/resources/icons/
	 * @param hotSpot
	 *            the pixel of the image that marks the cursor position
	 * @return the cursor
	 */
	public static Cursor getCursorFromImage(String name, Point hotSpot) {

		// The ".png" extension is added here, so the name must not carry one.
		Image image = loadImageAsResource("icons/" + name + ".png");

		// The icon name also becomes the cursor's name.
		return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);
	}

}
