/*
 * Holds one bookmark or history entry as three values fixed at construction and read back through
 * getters; PageDataList deserializes whole lists of these and shows them.
 */
package jp.peldero.silentcamerafree;

import java.io.Serializable;

/**
 * One bookmark or history entry: the page's icon as PNG bytes, its title and its URL. Lists of
 * these are written whole with ObjectOutputStream, so the class must stay Serializable.
 */
public class PageData implements Serializable {

	/**
	 * Reading a file written earlier needs this value to stay the same; a different value makes
	 * ObjectInputStream reject the stored lists.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * May be null; PageDataList then shows a blank icon.
	 */
	private byte[] icon;
	private String title;
	private String url;

	public PageData(byte[] icon, String title, String url) {
		this.icon = icon;
		this.title = title;
		this.url = url;
	}

	public byte[] getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
