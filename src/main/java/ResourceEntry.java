/**
 * 资源包中的一个条目: 名称和数据.
 */
public final class ResourceEntry {

	/**
	 * The constructor stores the given array as is.
	 */
	public final String name;
	public final byte[] data;

	public ResourceEntry(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
